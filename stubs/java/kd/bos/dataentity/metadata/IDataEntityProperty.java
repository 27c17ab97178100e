// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}

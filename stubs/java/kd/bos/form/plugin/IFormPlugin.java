// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.form.plugin;

public interface IFormPlugin {
}

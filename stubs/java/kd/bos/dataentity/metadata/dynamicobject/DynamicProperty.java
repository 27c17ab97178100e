// Stand-in for the host platform (kd.bos), written from this module's callers; not the platform's code.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** One property of a schema: a plain kind, a reference (refEntity), a multi-reference or an entry (entryType). */
public class DynamicProperty implements IDataEntityProperty {
    public static final String REF = "ref", MULREF = "mulref", ENTRY = "entry", ANY = "any";

    private final String name;
    private final String kind;
    private final String refEntity;
    private final DynamicObjectType entryType;

    public DynamicProperty(String name, String kind, String refEntity, DynamicObjectType entryType) {
        this.name = name;
        this.kind = kind;
        this.refEntity = refEntity;
        this.entryType = entryType;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public DynamicObjectType getEntryType() {
        return entryType;
    }

    public boolean isRef() {
        return REF.equals(kind);
    }

    public boolean isEntry() {
        return ENTRY.equals(kind) || MULREF.equals(kind);
    }
}

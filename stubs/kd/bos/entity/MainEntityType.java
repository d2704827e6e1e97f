// Stand-in of the platform API: an entity's metadata, its field names.
package kd.bos.entity;

import java.util.Set;

import kd.bos.entity.property.FieldProp;

public class MainEntityType {
    private final Set<String> fields;

    public MainEntityType(Set<String> fields) {
        this.fields = fields;
    }

    public FieldProp findProperty(String name) {
        return fields.contains(name) ? new FieldProp(name) : null;
    }
}

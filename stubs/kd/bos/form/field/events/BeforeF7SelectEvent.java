// Stand-in of the platform API: a basedata field's F7 list is about to open.
package kd.bos.form.field.events;

import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent {
    private final FieldProp property;
    private final FormShowParameter formShowParameter;

    public BeforeF7SelectEvent(FieldProp property, FormShowParameter formShowParameter) {
        this.property = property;
        this.formShowParameter = formShowParameter;
    }

    public FieldProp getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}

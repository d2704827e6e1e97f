// Stand-in of the platform API: a basedata field; openF7 is the host's call that lists what it offers.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BasedataEdit extends Control {
    private final String entity;
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(String key, IFormView view, String entity) {
        super(key, view);
        this.entity = entity;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public DynamicObjectCollection openF7() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entity);
        for (BeforeF7SelectListener listener : listeners) {
            listener.beforeF7Select(new BeforeF7SelectEvent(new FieldProp(getKey()), parameter));
        }
        // Only the list filter's QFilters narrow this result; settings such as useOrgId or
        // showApproved, which the platform's F7 list applies, are ignored here.
        return QueryServiceHelper.query(entity, "id", parameter.getListFilterParameter().getQFilters().toArray(new QFilter[0]));
    }
}

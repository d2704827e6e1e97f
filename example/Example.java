// Example of the host's part: loads the data, opens the forms as the platform would, acts as the user and prints what the views show.
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.servicehelper.DataStore;

/**
 * Drives the guide and adjust forms end to end from one entry point and prints what their views
 * show. The data file and the current user must be set before any form opens.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // Loading must come first because the forms query the store as they open. The next line
        // then sets the current user to 1.
        DataStore.load("example/data.json");
        RequestContext.get().setCurrUserId(1L);
        IFormView main = IFormView.open(show("mainpage"), null);
        IFormView guide = open(main, show("mrp_homepageguide"));
        CustomControl control = guide.getControl("customcontrolap");
        System.out.println("guide init: " + control.getData());
        // Sending "toPage" with "2" opens a form in a tab. The tests assert that this form is
        // mpdm_demandgroup, shown in a new main tab.
        control.fireEvent("toPage", "2");
        System.out.println("tab opened: " + last(guide.shownForms).getFormId());
        // Sending "5" opens the modal base-settings dialog. The newest shown form is that dialog,
        // and its page id gives its view.
        control.fireEvent("toPage", "5");
        IFormView config = guide.getView(last(guide.shownForms).getPageId());
        for (DynamicObject row : config.getModel().getEntryEntity("entryentity")) {
            System.out.println("  " + row.getString("name") + " | " + row.getString("type") + " | " + row.getString("sign"));
        }
        // Clicking the name link of row 2 closes the dialog and opens the form named by that row's
        // sign.
        config.<EntryGrid>getControl("entryentity").clickLink("name", 2);
        System.out.println("picked: " + last(guide.shownForms).getFormId());
        IFormView adjust = open(main, FormShowParameter.createFormShowParameter(Collections.singletonMap("formId", "mrp_adjustsuggest")));
        // The query fills only the first page of the grid.
        adjust.query();
        DynamicObject planNo = (DynamicObject) adjust.getModel().getValue("planno");
        // count_cache holds the total number of matching rows across all pages, not the number of
        // rows on this page.
        System.out.println("adjust suggestions of " + planNo.getString("number") + ", page " + adjust.getModel().getValue("pageindex") + " of " + adjust.getPageCache().get("count_cache") + " rows:");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (DynamicObject row : adjust.getModel().getEntryEntity("entryentitys")) {
            System.out.println("  " + row.getString("billno") + " | " + row.getDynamicObject("schduler").getString("name") + " | " + format.format(row.get("origindate")));
        }
    }

    private static FormShowParameter show(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    private static IFormView open(IFormView parent, FormShowParameter parameter) {
        parent.showForm(parameter);
        return parent.getView(parameter.getPageId());
    }

    /**
     * Returns the newest entry and throws IndexOutOfBoundsException on an empty list.
     */
    private static FormShowParameter last(List<FormShowParameter> shown) {
        return shown.get(shown.size() - 1);
    }
}

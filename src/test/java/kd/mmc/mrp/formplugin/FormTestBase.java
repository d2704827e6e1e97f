/*
 * Before each test, loads the example data, sets user 1, and opens a main view. Helpers then open
 * a form under a parent and return its view by page id.
 */
package kd.mmc.mrp.formplugin;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.DataStore;

/**
 * Loads the example's data as user 1 and opens forms under a main page, as the host does.
 */
public abstract class FormTestBase {
    protected IFormView main;

    @BeforeEach
    public void loadData() throws IOException {
        DataStore.load("example/data.json");
        RequestContext.get().setCurrUserId(1L);
        main = IFormView.open(new FormShowParameter(), null);
    }

    protected IFormView open(IFormView parent, FormShowParameter parameter) {
        parent.showForm(parameter);
        return parent.getView(parameter.getPageId());
    }

    /**
     * Opens the form under the main view with a parameter built from the form id alone.
     */
    protected IFormView open(String formId) {
        return open(main, FormShowParameter.createFormShowParameter(Collections.singletonMap("formId", formId)));
    }

    /**
     * Returns the newest item and throws on an empty list.
     */
    protected static <T> T last(List<T> items) {
        return items.get(items.size() - 1);
    }
}

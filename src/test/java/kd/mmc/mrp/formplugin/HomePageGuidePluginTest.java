/*
 * Tests the MRP home page guide through its custom control: the init data's language flag, the
 * "toPage" events that open lists and dialogs, and the base-settings dialog whose rows open the
 * form named in their sign. Each test opens a fresh guide under the base class's main view. It
 * checks, in order, the forms the guide has shown through shownForms and the views acted on
 * through formActions.
 */
package kd.mmc.mrp.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.list.ListShowParameter;

public class HomePageGuidePluginTest extends FormTestBase {
    private IFormView guide;

    private CustomControl openGuide() {
        guide = open("mrp_homepageguide");
        return guide.getControl("customcontrolap");
    }

    @Test
    public void initSendsEnglishOnlyForEnUs() {
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            assertEquals(Boolean.TRUE, ((Map<?, ?>) openGuide().getData()).get("isEnglish"));
            Locale.setDefault(Locale.UK);
            Map<?, ?> data = (Map<?, ?>) openGuide().getData();
            assertEquals("init", data.get("action"));
            assertEquals(Boolean.FALSE, data.get("isEnglish"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void toPageOpensTabsAndActivatesAnOpenList() {
        CustomControl control = openGuide();
        control.fireEvent("toPage", "2");
        FormShowParameter list = last(guide.shownForms);
        assertEquals("mpdm_demandgroup", list.getFormId());
        assertEquals(ShowType.MainNewTabPage, list.getOpenStyle().getShowType());
        // A second "toPage" 2 opens no new tab. The count stays at 1, and the list view already
        // open is activated instead.
        control.fireEvent("toPage", "2");
        assertEquals(1, guide.shownForms.size());
        assertSame(guide.getView(list.getPageId()), last(guide.formActions));
        assertTrue(last(guide.formActions).activated);

        control.fireEvent("toPage", "8");
        ListShowParameter register = (ListShowParameter) last(guide.shownForms);
        assertEquals("mrp_resourceregister_cf_n", register.getFormId());
        assertEquals("01", register.getCustomParam("type"));
        assertEquals("供应资源注册模型列表", register.getCaption());
        // The register list carries type 01, a fixed caption and two list filters.
        assertEquals(2, register.getListFilterParameter().getQFilters().size());

        control.fireEvent("toPage", "13");
        assertEquals(true, last(guide.shownForms).getCustomParam("isNew"));
        control.fireEvent("toPage", "14");
        // Page 14 and an event other than toPage add no form, so after pages 2, 8 and 13 the count
        // is 3.
        control.fireEvent("other", "1");
        assertEquals(3, guide.shownForms.size());
    }

    @Test
    public void baseSettingsRowOpensItsSign() {
        CustomControl control = openGuide();
        control.fireEvent("toPage", "5");
        FormShowParameter dialog = last(guide.shownForms);
        assertEquals(ShowType.Modal, dialog.getOpenStyle().getShowType());
        IFormView config = guide.getView(dialog.getPageId());
        // The dialog lists eight settings, and the sign of the last row (index 7) is
        // mrp_wasteratio.
        assertEquals(8, config.getModel().getEntryEntity("entryentity").size());
        assertEquals("mrp_wasteratio", config.getModel().getValue("sign", 7));

        config.<EntryGrid>getControl("entryentity").clickLink("name", 2);
        assertTrue(config.closed);
        // Row 2 opens a plain form, while row 0 below opens mrp_plancalendar as a list.
        assertEquals("mrp_exceptionshow", last(guide.shownForms).getFormId());
        assertFalse(last(guide.shownForms) instanceof ListShowParameter);

        control.fireEvent("toPage", "5");
        guide.getView(last(guide.shownForms).getPageId()).<EntryGrid>getControl("entryentity").clickLink("name", 0);
        assertEquals("mrp_plancalendar", last(guide.shownForms).getFormId());
        assertTrue(last(guide.shownForms) instanceof ListShowParameter);
    }
}

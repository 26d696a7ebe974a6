package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renvaro.android.app.TestApplication;
import com.renvaro.business.FormDetails;
import com.renvaro.business.FormRepository;
import com.renvaro.business.auth.AuthConfig;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.common.FileUtils;
import com.renvaro.logging.ResourceFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The main menu's items from the deployed forms: a MenuLayout.xml resource places forms, spacers and categories
 * first; the other forms follow, sorted, on the top level or in their category; hidden are the "Invisible"
 * category, forms the user may not open and categories left empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class MainMenuLoaderTest {

    @Test
    public void theMenuLayoutComesFirstThenTheOtherFormsTheUserMayOpen() throws Exception {
        CredentialsManager.init(new AuthConfig() {
            @Override
            public String getAccountType() {
                return "com.renvaro.selfservice.centralbeds";
            }

            @Override
            public Class<?> getLoginActivityClass() {
                return LoginActivity.class;
            }

            @Override
            public boolean supportsDirectLogin() {
                return true;
            }

            @Override
            public Class<?> getAccountDetailsActivityClass() {
                return null;
            }
        });
        FormRepository.initialize(new FormFileLoader());
        FormRepository.getInstance().setFormExtension(".form");
        for (String name : new String[] { "Meter Reading", "Site Visit", "Gas Check", "Registration", "Boiler" }) {
            FormRepository.getInstance().addFormName(name);
        }
        deployForm("Meter Reading", "");
        deployForm("Site Visit", "Inspections");
        deployForm("Gas Check", "Inspections");
        deployForm("Registration", "Invisible");
        deployForm("Boiler", "Inspections");
        deployForm("Secret", "");
        deploy("MenuLayout.00000001.xml",
                "<Menu><Form name=\"Gas Check\"/><Spacer/><Category name=\"Repairs\"/></Menu>");
        ResourceFileManager.refreshIndex();

        MainMenuLoader menu = MainMenuLoader.getInstance();

        List<Object> top = names(menu.getTopLevelItems());
        assertEquals(4, top.size());
        assertEquals("Gas Check", top.get(0));
        assertNull(top.get(1));
        assertEquals("Meter Reading", top.get(2));
        assertEquals("Inspections", top.get(3));
        assertEquals("[Boiler, Site Visit]", names(menu.getCategory("Inspections")).toString());
    }

    /** Form names for forms, the rest as they are. */
    private static List<Object> names(List<?> items) {
        List<Object> names = new ArrayList<Object>();
        for (Object item : items) {
            names.add(item instanceof FormDetails ? ((FormDetails) item).getName() : item);
        }
        return names;
    }

    private static void deployForm(String name, String category) throws Exception {
        UUID id = UUID.randomUUID();
        deploy(id + ".00000001.form", "<Form id=\"" + id + "\" name=\"" + name + "\" version=\"1\" category=\""
                + category + "\">\n</Form>\n");
    }

    private static void deploy(String fileName, String content) throws Exception {
        File resources = ResourceFileManager.getResourcesDirectory();
        resources.mkdirs();
        FileUtils.writeText(new File(resources, fileName), content);
    }
}

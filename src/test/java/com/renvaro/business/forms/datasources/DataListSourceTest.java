package com.renvaro.business.forms.datasources;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;

import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.forms.NameValuePair;
import com.renvaro.logging.ResourceFileManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Data lists are read from the list files deployed among the reference data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class DataListSourceTest {

    @Test
    public void readsTheItemsOfADeployedList() throws Exception {
        File deployed = new File(ResourceFileManager.getResourcesDirectory(), "depots.00000001.xml");
        deployed.getParentFile().mkdirs();
        Files.copy(new File("src/test/resources/datasources/depots.xml").toPath(), deployed.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        ResourceFileManager.refreshIndex();

        DataListSource source = new DataListSource("depots.xml");

        List<NameValuePair> items = source.getItems();
        assertEquals(2, items.size());
        assertEquals("North depot", items.get(0).getKey());
        assertEquals("South depot", source.findItem("S1").getKey());
    }

    @Test
    public void aListThatIsNotDeployedGivesOneNoDataSourceItem() {
        ResourceFileManager.refreshIndex();

        List<NameValuePair> items = new DataListSource("absent.xml").getItems();

        assertEquals(1, items.size());
        assertEquals(AppContext.getContext().getString(R.string.forms_no_datasource), items.get(0).getKey());
    }
}

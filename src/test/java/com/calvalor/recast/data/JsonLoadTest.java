package com.calvalor.recast.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonLoadTest {
    private static JSONObject asset(String path) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return new JSONObject(IOUtils.toString(app.getAssets().open(path), "UTF-8"));
    }

    @Test
    public void aColourSetReadsItsFieldsAndDefaultsWhatIsMissing() throws Exception {
        ColorSet shipped = new ColorSet();
        shipped.loadFromJson(asset("colorsets/default.json"));
        assertEquals("37c8b591-7555-4d91-9079-2ede0c2f5ae5", shipped.getColorSetId());
        assertEquals("Default", shipped.getDisplayName());
        assertEquals("#ffffff", shipped.getItemStyle("time").getFillColor());

        ColorSet bare = new ColorSet();
        bare.loadFromJson(new JSONObject("{\"id\": \"x\", \"name\": \"Bare\", \"po\": true, \"items\": []}"));
        assertEquals("x", bare.getColorSetId());
        assertEquals("", bare.getShadowFor("time"));
        assertEquals(0.0, bare.toJson().getDouble("strokewidth"), 0);
        assertEquals("", bare.toJson().getString("desc"));
    }

    @Test
    public void aThemeAndAWidgetReadTheirShippedForm() throws Exception {
        Theme theme = new Theme();
        theme.fromJson(asset("backgroundthemes/plain_widget.json"));
        assertEquals("293d21b0-a0a2-47f5-bc82-3062dcf92f9d", theme.getId());
        assertTrue(theme.hasLayoutType(WidgetLayout.L4x2));
        assertTrue(theme.isSvgFor(WidgetLayout.L4x2));

        Widget widget = new Widget();
        widget.loadFromJson(asset("templates/4x2/layout.json"));
        assertEquals(WidgetLayout.L4x2, widget.getLayout());
        assertEquals(asset("templates/4x2/layout.json").getJSONArray("componentItems").length(), widget.getItems().size());
    }
}

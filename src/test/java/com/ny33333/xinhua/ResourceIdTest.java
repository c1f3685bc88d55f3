package com.ny33333.xinhua;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdTest {

    /** Every id of the committed R class that the resource apk holds names that same resource. */
    @Test
    public void everyResolvedIdOfRNamesItsOwnResource() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int resolved = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                if (field.getType() != int.class || type.getSimpleName().equals("styleable")) {
                    continue;
                }
                String name;
                try {
                    name = res.getResourceName(field.getInt(null));
                } catch (Resources.NotFoundException e) {
                    continue;
                }
                assertEquals("com.ny33333.xinhua:" + type.getSimpleName() + "/" + field.getName(), name);
                resolved++;
            }
        }
        assertEquals(141, resolved);
    }
}

package org.velreren.android.video.ui.account.areacode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.velreren.android.video.ui.account.PassportPages;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

/** The login page's region opens the area code picker, which lists the server's areas; a tap on a row picks it. */
@RunWith(RobolectricTestRunner.class)
public class AreaCodePickerTest {
    @Rule
    public final PassportPages pages = new PassportPages();

    /** The row of the list that shows this region, or null. */
    private static RecyclerView.ViewHolder row(RecyclerView rows, String region) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = rows.getChildViewHolder(rows.getChildAt(i));
            if (region.equals(((TextView) holder.itemView.findViewById(R.id.phone_register_region)).getText().toString())) {
                return holder;
            }
        }
        return null;
    }

    @Test
    public void aTapOnARowPicksItsRegionForTheLoginPage() throws Exception {
        Intent login = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", 17);
        PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, login).setup().get();
        TextView region = (TextView) page.findViewById(R.id.phone_my_account_region_choice);
        region.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        AreaCodeListActivity list = Robolectric.buildActivity(AreaCodeListActivity.class, picker.intent).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv);
        // 86 on top, then the six other areas of the server (a name with "/" gives one row per part)
        PassportPages.waitFor("areas", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 7 && row(rows, "Japan") != null);
        assertEquals("+81", ((TextView) row(rows, "Japan").itemView.findViewById(R.id.phone_register_area_code)).getText().toString());

        row(rows, "Japan").itemView.performClick();
        assertTrue(list.isFinishing());
        shadowOf(page).receiveResult(picker.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("Japan", region.getText().toString());
    }
}

package com.renberen.ontime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renberen.ontime.fragments.SavedNotificationsFragment;
import com.renberen.ontime.models.BAStorageModel;
import com.renberen.ontime.models.RouteModel;
import com.renberen.ontime.views.LoadingDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TestSupport support = new TestSupport();

    @Test
    public void startLoadsRoutesAndStopsBehindTheLoadingDialog() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestSupport.waitFor(() -> !ShadowDialog.getShownDialogs().get(0).isShowing());
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof LoadingDialog);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(2, BAStorageModel.getSharedInstance().getRoutesByTransport(RouteModel.VALUE_BUS).size());
        assertEquals("Harbour", BAStorageModel.getSharedInstance().getStopById("101").getName());

        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof SavedNotificationsFragment);
        View root = activity.findViewById(android.R.id.content);
        assertEquals(View.VISIBLE, root.findViewById(android.R.id.empty).getVisibility());
        assertEquals(activity.getString(R.string.empty_list), ((TextView) root.findViewById(android.R.id.empty)).getText().toString());
        assertEquals(1, ((ExpandableListView) root.findViewById(android.R.id.list)).getFooterViewsCount());
        assertNotNull(root.findViewById(R.id.addNewNotificationButton));
    }
}

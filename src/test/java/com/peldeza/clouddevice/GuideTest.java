/*
 * Robolectric tests of the first-run guide, driven through its view pager from a fresh launch. The
 * helpers follow the guide's order: openProfilePage swipes to page 3, createProfile fills in and
 * saves the profile, and search opens the list of tags in range. Then connect taps the one tag,
 * and nameDialog waits for the naming dialog that replaces the list. The tests check what each
 * step stores in the settings and the device repository, and whether the tag ends up connected.
 */
package com.peldeza.clouddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.peldeza.clouddevice.database.DeviceSettings;
import com.peldeza.clouddevice.database.SensorDataRepository;
import com.peldeza.clouddevice.sensortag.BluetoothNameDialog;
import com.peldeza.clouddevice.sensortag.ProfileDialogFragment;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The first-run guide: its pages and dots, the profile page, pairing the tag in range, the main screen. */
public class GuideTest extends AppTest {
	private UserGuideActivity guide;

	@Test
	public void guideTakesTheProfileAndPairsTheTagThenOpensTheMainScreen() {
		openProfilePage();
		// The fourth dot marks the page shown and the first does not; both colours are compared as
		// exact ARGB values.
		assertEquals(0xFFFFC800, ((ColorDrawable) guide.findViewById(R.id.dot4).getBackground()).getColor());
		assertEquals(0xFF0D686E, ((ColorDrawable) guide.findViewById(R.id.dot1).getBackground()).getColor());
		guide.findViewById(R.id.female_button).performClick();
		guide.findViewById(R.id.skin_type).performClick();
		Dialog skin = ShadowDialog.getLatestDialog();
		skin.findViewById(R.id.skin_type3_image).performClick();
		skin.findViewById(R.id.save).performClick();
		host.run(200);
		assertEquals(guide.getString(R.string.s0_guide04_2_skin_type3), text(R.id.skin_type_txt));
		createProfile("ann@example.com");
		assertEquals(guide.getString(R.string.s0_guide04_1_profile_created), ShadowToast.getTextOfLatestToast());
		assertEquals("Ann", settings.getString("user_name", null));
		assertEquals("ann@example.com", settings.getString("email_address", null));
		// Female is stored as 1 and the third skin type as 2.
		assertEquals(1, settings.getInt("sextual", -1));
		assertEquals(2, settings.getInt("skin_type", -1));
		// Creating the profile moves the pager on to the pairing page, index 4.
		assertEquals(4, pager().getCurrentItem());

		// Search, connect the one listed tag, then wait for the naming dialog.
		BluetoothNameDialog naming = nameDialog(connect(search()));
		((EditText) naming.getDialog().findViewById(R.id.bluetooth_guide_name_value)).setText("Garden");
		// Starting with a name ends the guide: the main screen opens, the first-run flag is
		// cleared and the name is saved on the paired device.
		naming.getDialog().findViewById(R.id.bluetooth_guide_start).performClick();
		host.run(2000);
		assertEquals(MainScreenActivity.class, host.top().getClass());
		assertFalse(settings.getBoolean("first_time_init", true));
		assertEquals("Garden", ((DeviceSettings) SensorDataRepository.getAllDeviceItems().get(0)).getName());
		assertTrue(tag.isConnected());
	}

	@Test
	public void badEmailIsRefusedAndThePairingPageWaitsForAProfile() {
		openProfilePage();
		guide.findViewById(R.id.male_button).performClick();
		// An address without a top-level domain is refused, and nothing is stored.
		createProfile("ann@example");
		assertEquals(guide.getString(R.string.s0_guide04_1_invalid_email), ShadowToast.getTextOfLatestToast());
		assertNull(settings.getString("email_address", null));
		assertEquals(3, pager().getCurrentItem());
		// While no profile exists, swiping on is pushed back to page 3 with a toast.
		pager().setCurrentItem(4);
		host.run(300);
		assertEquals(3, pager().getCurrentItem());
		assertEquals(guide.getString(R.string.s0_guide04_1_profile_not_set), ShadowToast.getTextOfLatestToast());

		// A profile saved while the guide is paused lets it on once it resumes.
		ActivityController<? extends Activity> shown = host.activities.get(host.activities.size() - 1);
		shown.pause();
		settings.edit().putString("user_name", "Ann").putString("email_address", "ann@example.com").commit();
		shown.resume();
		pager().setCurrentItem(4);
		host.run(300);
		assertEquals(4, pager().getCurrentItem());
	}

	@Test
	public void dismissingTheNameDialogOrCancellingTheSearchUndoesThePairing() {
		// A profile saved in an earlier run opens the pairing page.
		settings.edit().putString("user_name", "Ann").putString("email_address", "ann@example.com").commit();
		openProfilePage();
		// With a stored profile, the pager may move on to page 4.
		pager().setCurrentItem(4);
		host.run(300);
		assertEquals(4, pager().getCurrentItem());

		// A blank name is refused; Back on the name dialog drops the tag just connected and saved.
		Dialog naming = nameDialog(connect(search())).getDialog();
		naming.findViewById(R.id.bluetooth_guide_start).performClick();
		assertEquals(guide.getString(R.string.s0_guide05_3_bluetooth_guide_name_not_set), ShadowToast.getTextOfLatestToast());
		// A refused name leaves the dialog open.
		assertTrue(naming.isShowing());
		// Turning the phone re-creates the screen: the dialog comes back and the tag stays paired.
		host.activities.get(host.activities.size() - 1).recreate();
		host.run(500);
		guide = (UserGuideActivity) host.top();
		assertEquals(1, SensorDataRepository.getAllDeviceItems().size());
		// After re-creation the dialog belongs to the new activity, so it is looked up again in
		// that activity's fragment manager.
		naming = ((BluetoothNameDialog) fragment(BluetoothNameDialog.class)).getDialog();
		assertTrue(naming.isShowing());
		// cancel acts as Back on the dialog, undoing both the save and the connection.
		naming.cancel();
		host.run(1000);
		assertTrue(SensorDataRepository.getAllDeviceItems().isEmpty());
		assertFalse(tag.isConnected());

		// Cancel while the tag is still connecting (it walked off as connect was tapped): it is not
		// paired when it comes back in range.
		ProfileDialogFragment search = search();
		tag.outOfRange();
		connect(search);
		host.run(300);
		// Cancels the search while the connect is still pending.
		search.getDialog().findViewById(R.id.bluetooth_search_cancel_layout).performClick();
		host.run(300);
		// The tag coming back into range must not complete the cancelled connect.
		tag.inRange();
		host.run(1500);
		assertTrue(SensorDataRepository.getAllDeviceItems().isEmpty());
		assertFalse(tag.isConnected());
		// The guide is not marked done and stays on top.
		assertTrue(settings.getBoolean("first_time_init", true));
		assertEquals(UserGuideActivity.class, host.top().getClass());
	}

	/** Launches a fresh install and swipes from the first guide page to the profile page. */
	private void openProfilePage() {
		host.launch();
		host.run(3000);
		guide = (UserGuideActivity) host.top();
		// Pages 1 to 3 in turn, 100 ms each, ending on the profile page.
		for (int page = 1; page <= 3; page++) {
			pager().setCurrentItem(page);
			host.run(100);
		}
	}

	/** Types the name, Done (on to the email field), the email, Done, then taps Create. */
	private void createProfile(String email) {
		EditText name = (EditText) guide.findViewById(R.id.user_name);
		EditText address = (EditText) guide.findViewById(R.id.email_address);
		name.setText("Ann");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Done on the name field must move focus to the email field.
		assertTrue(address.hasFocus());
		address.setText(email);
		address.onEditorAction(EditorInfo.IME_ACTION_DONE);
		guide.findViewById(R.id.btn_save).performClick();
		host.run(300);
	}

	/** The search button of the pairing page; returns the list of tags in range it opens. */
	private ProfileDialogFragment search() {
		guide.findViewById(R.id.guide_search_button).performClick();
		host.run(1500);
		return (ProfileDialogFragment) fragment(ProfileDialogFragment.class);
	}

	/** Taps the connect icon of the one tag listed. */
	private DialogFragment connect(ProfileDialogFragment search) {
		ListView list = (ListView) search.getDialog().findViewById(R.id.searched_list);
		// Exactly one tag must be listed.
		assertEquals(1, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("CloudTag", ((TextView) row.findViewById(R.id.bluetooth_search_item_name)).getText().toString());
		row.findViewById(R.id.bluetooth_search_item_connection_status).performClick();
		return search;
	}

	/** The name dialog that opens once the connected tag is saved, in place of the search list. */
	private BluetoothNameDialog nameDialog(DialogFragment search) {
		host.run(2000);
		// The search dialog is gone by the time the name dialog shows.
		assertFalse(search.isAdded());
		return (BluetoothNameDialog) fragment(BluetoothNameDialog.class);
	}

	private Fragment fragment(Class<?> type) {
		for (Fragment f : guide.getFragmentManager().getFragments()) {
			// Returns the first attached fragment of the given type.
			if (type.isInstance(f)) return f;
		}
		// Fails the test when no fragment of that type is attached.
		throw new AssertionError("no " + type.getSimpleName());
	}

	private ViewPager pager() {
		return (ViewPager) guide.findViewById(R.id.pager);
	}

	private String text(int id) {
		return ((TextView) guide.findViewById(id)).getText().toString();
	}
}

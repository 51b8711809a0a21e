/*
 * Tests the profile screen (InfoActivity) that opens when the signed-in nickname on the me tab is
 * tapped. Nickname edits go to the stub user service, and avatar pictures from the gallery or
 * camera pass through a crop dialog before being saved and uploaded. The @Before saves user 小福 and
 * opens InfoActivity into the shared fields. The @After posts the nickname back to the service so
 * that a changed nickname does not carry into the next test. The helpers nickname() and pick()
 * drive the dialogs and return the dialog that the test inspects.
 */
package com.lansavio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import com.lansavio.activity.InfoActivity;
import com.lansavio.adapter2.PersonalFragment;
import com.lansavio.avatar.*;
import com.lansavio.domain.FuliConfig;
import com.lansavio.net.HttpClient;
import com.lansavio.stubserver.ApiServer;
import com.lansavio.url.UpdateNicknameUrl;
import com.lansavio.view.UpdateNickDialog;
import com.yiauv.fuli.apps.android.R;
import java.io.*;
import java.time.Duration;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends Screens {
    private PersonalFragment me;
    private InfoActivity info;

    @Before
    public void signedInProfile() throws Exception {
        // The user is saved before me() builds the tab, so the header shows the nickname that the
        // next tap looks for.
        user("13800138000", "小福");
        me = me();
        tap(me.getView(), "小福");
        info = next(me.getActivity(), InfoActivity.class);
    }

    @After
    public void restoreNickname() throws Exception {
        // Runs after every test, failed or not. Uri.encode percent-encodes the nickname for the
        // query string.
        new HttpClient().get("http://user.service.example:18080/updateUser?uid=u10001&nickname=" + Uri.encode("小福"));
    }

    /** Opens the nickname dialog, prefilled with the saved one, types the text and taps the button. */
    private Dialog nickname(String text, int button) {
        // The check that the input starts as 小福 relies on the user set in signedInProfile. Pass
        // R.id.yes to submit or R.id.no to cancel.
        info.getNicknameView().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.message);
        assertTrue(dialog instanceof UpdateNickDialog && "小福".contentEquals(input.getText()));
        input.setText(text);
        dialog.findViewById(button).performClick();
        return dialog;
    }

    @Test
    public void nicknameChangeIsPostedSavedAndShownOnMeTab() throws Exception {
        nickname("大福", R.id.yes);
        await("修改成功");
        assertEquals("大福", user().getNickname());
        // The new nickname must reach the User singleton, the persisted user info, the profile
        // screen and the me tab.
        assertTrue(saved().contains("大福") && shows(info.getNicknameView(), "大福") && shows(me.getView(), "大福"));
        // reserved characters go into the url encoded
        assertTrue(new UpdateNicknameUrl("大&福 1").toUrl().contains("nickname=%E5%A4%A7%26%E7%A6%8F+1&"));
    }

    @Test
    public void failedNicknameUpdateClosesTheLoadingDialogAndSaysSo() throws Exception {
        // The current host is kept so that the finally block can restore it; later tests need the
        // stub user service.
        String host = FuliConfig.Companion.getInstance().getUserHost();
        // Pointing the user host at a host that cannot be reached makes the update request fail.
        FuliConfig.Companion.getInstance().setUserHost("http://down.example:18080");
        try {
            nickname("大福", R.id.yes);
            await("修改失败");
            // Moves the main looper clock two seconds ahead, so work posted with a delay of up to
            // two seconds has run before the progress dialog is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(info.getProgressDialog().isAdded());
            assertTrue(shows(info.getNicknameView(), "小福") && user().getNickname().equals("小福"));
        } finally {
            FuliConfig.Companion.getInstance().setUserHost(host);
        }
    }

    @Test
    public void refusedNicknameKeepsTheSavedOneAndCancelSendsNothing() throws Exception {
        // A nickname of only spaces is refused, and the failure toast is expected.
        nickname("  ", R.id.yes);
        await("修改失败");
        // Cancelling closes the dialog without a request, so the stored and displayed nickname
        // stays 小福.
        assertFalse(nickname("大福", R.id.no).isShowing());
        assertTrue(saved().contains("小福") && shows(me.getView(), "小福"));
    }

    /** Taps the picker's source, answers what it started with an OK result and gives the crop dialog. */
    private Dialog pick(String source, Intent result) {
        // source is the picker's label. result is delivered with RESULT_OK to the activity that
        // the choice started, as if the gallery or camera had answered.
        info.getAvatarView().performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof AvatarPickerDialog);
        tap(picker.getWindow().getDecorView(), source);
        // getNextStartedActivityForResult takes the request off the queue, so each pick() answers
        // only its own choice.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        assertTrue(!picker.isShowing() && ShadowDialog.getLatestDialog() instanceof AvatarCropDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void galleryOrCameraPictureIsCroppedSavedAndUploaded() throws Exception {
        Uri picked = Uri.parse("content://media/external/images/1");
        // Gives the content resolver a one-byte stream for the picked URI, so the gallery path has
        // something to read.
        shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1}));
        // The gallery crop dialog is only dismissed; only the camera path goes on to be confirmed.
        pick("从相册选取", new Intent().setData(picked)).dismiss();
        // The camera answer carries a 300x200 bitmap in the "data" extra.
        Dialog crop = pick("拍照", new Intent().putExtra("data", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        // The upload count is read before confirming, so the test expects exactly one new upload.
        int uploads = ApiServer.uploads().size();
        tap(crop.getWindow().getDecorView(), "确认");
        await("修改成功");
        File saved = new File(user().getAvatarPath());
        assertEquals(AppMain.Companion.getOrCreateInstance().getImageCacheDir(), saved.getParentFile());
        assertTrue(saved.length() > 0 && saved().contains(saved.getName()) && ApiServer.uploads().size() == uploads + 1);
        // avatar() returns 0 once the header shows a drawable not made from a resource, which is
        // the loaded picture.
        Waits.until(() -> avatar(me) == 0);
    }

    @Test
    public void pickerResultReachingAScreenMadeAnewIsDropped() throws Exception {
        // A separate screen from the one built in @Before, so that recreating it leaves the shared
        // field alone.
        ActivityController<InfoActivity> screen = Robolectric.buildActivity(InfoActivity.class, intent(InfoActivity.class)).setup();
        screen.get().getAvatarView().performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选取");
        screen.recreate();
        // Request code 1001 is delivered to the recreated instance, which never made the request.
        shadowOf(screen.get()).callOnActivityResult(1001, Activity.RESULT_OK, new Intent());
        // The stray result must neither throw nor finish the screen.
        assertFalse(screen.get().isFinishing());
    }
}

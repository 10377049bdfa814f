/*
 * Drives SinopsisDialog.mostrar on a bare FragmentActivity and checks the dialog views and the
 * intents it starts, read from the activity's shadow. The tests cover three cases: a film, with
 * its texts, placeholder poster and play routing; a series, whose episodes dialog starts the
 * chosen episode; and a protected item, whose PIN dialog must be passed first. PlayerData is
 * checked as the channel that hands the list to the player.
 */
package com.torlavio.tv.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.torlavio.tv.Channel;
import com.torlavio.tv.PlayerActivity;
import com.torlavio.tv.PlayerData;
import com.torlavio.tv.R;
import com.torlavio.tv.WebPlayerActivity;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SinopsisDialogTest {
    private final FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    {
        // An instance initializer runs after the field above, so the theme is applied to the
        // activity that is already set up, before any dialog inflates.
        home.setTheme(R.style.AppTheme);
    }

    /**
     * Parses the JSON with the app's Gson, so only the keys given are set on the channel.
     */
    private static Channel channel(String json) {
        return JsonHelper.INSTANCE.getGson().fromJson(json, Channel.class);
    }

    private Intent started() {
        // Consumes the next started intent, or returns null when nothing was started.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void aFilmShowsItsTextsAndPlaysInTheNativeOrTheWebPlayer() {
        Channel film = channel("{\"name\":\"El Viaje\",\"uri\":\"http://tv.test/viaje.m3u8\",\"descripcion\":\"Dos amigos cruzan el país.\"}");
        Channel web = channel("{\"name\":\"La Casa\",\"uri\":\"https://pelis.test/embed-final.html?id=9\"}");
        List<Channel> list = Arrays.asList(web, film);

        // Position 1 is the film's index in list.
        SinopsisDialog.INSTANCE.mostrar(home, film, list, 1, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("El Viaje", ((TextView) dialog.findViewById(R.id.tv_sinopsis_title)).getText().toString());
        assertEquals("PELÍCULA", ((TextView) dialog.findViewById(R.id.tv_sinopsis_type)).getText().toString());
        assertEquals("Dos amigos cruzan el país.", ((TextView) dialog.findViewById(R.id.tv_sinopsis_overview)).getText().toString());
        // No rating or year is shown before a details lookup gives one.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_sinopsis_rating).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_sinopsis_year).getVisibility());
        // Without a poster the placeholder shows, in a colour of its own on the dialog and on the cards' tiles.
        int placeholder = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_sinopsis_poster)).getDrawable()).getBitmap().getPixel(10, 10);
        assertNotEquals(home.getColor(R.color.background), placeholder);
        assertNotEquals(home.getColor(R.color.tile), placeholder);
        dialog.findViewById(R.id.btn_sinopsis_play).performClick();

        Intent player = started();
        // The .m3u8 film opens PlayerActivity, while the embed page below opens WebPlayerActivity.
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://tv.test/viaje.m3u8", player.getStringExtra("url"));
        assertEquals(1, player.getIntExtra("position", -1));
        // The whole list is handed over through PlayerData, and only the position travels in the
        // intent.
        assertEquals(list, PlayerData.INSTANCE.getChannelList());

        SinopsisDialog.INSTANCE.mostrar(home, web, list, 0, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sinopsis_play).performClick();
        Intent webPlayer = started();
        assertEquals(WebPlayerActivity.class.getName(), webPlayer.getComponent().getClassName());
        assertEquals("https://pelis.test/embed-final.html?id=9", webPlayer.getStringExtra("url"));
    }

    @Test
    public void anEpisodeStartsAtItsPosition() {
        Channel serie = channel("{\"name\":\"Serie\",\"temporada\":[{\"name\":\"Piloto\",\"uri\":\"http://tv.test/e1.m3u8\"},"
                + "{\"name\":\"Segundo\",\"uri\":\"http://tv.test/e2.m3u8\"}]}");

        SinopsisDialog.INSTANCE.mostrar(home, serie, Arrays.asList(serie), 0, true);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("SERIE", ((TextView) details.findViewById(R.id.tv_sinopsis_type)).getText().toString());
        details.findViewById(R.id.btn_sinopsis_episodes).performClick();
        Dialog episodes = ShadowDialog.getLatestDialog();
        RecyclerView list = episodes.findViewById(R.id.recycler_view);
        // measure(0, 0) passes UNSPECIFIED in both directions. The layout and idle that follow let
        // the RecyclerView create and bind its rows before they are read.
        list.measure(0, 0);
        list.layout(0, 0, 800, 600);
        shadowOf(Looper.getMainLooper()).idle();
        // The second episode (position 1) shows "EP 02", so the numbers are 1-based and padded to
        // two digits.
        assertEquals("EP 02", ((TextView) list.getChildAt(1).findViewById(R.id.tv_episode_number)).getText().toString());
        list.getChildAt(1).performClick();

        Intent player = started();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://tv.test/e2.m3u8", player.getStringExtra("url"));
        assertEquals(1, player.getIntExtra("position", -1));
        assertTrue(player.getBooleanExtra("esSerie", false));
        // For a series, the episode list (temporada) takes the place of the channel list in
        // PlayerData.
        assertEquals(serie.getTemporada(), PlayerData.INSTANCE.getChannelList());
    }

    @Test
    public void aWrongPinShakesAndTheRightOneOpensTheItem() {
        // "prot":"1" makes the play button open the PIN dialog instead of the player.
        Channel adult = channel("{\"name\":\"Privado\",\"uri\":\"http://tv.test/p.m3u8\",\"prot\":\"1\"}");

        SinopsisDialog.INSTANCE.mostrar(home, adult, Arrays.asList(adult), 0, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sinopsis_play).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        EditText code = pin.findViewById(R.id.idEnterCode);

        // Only the text is set, with no button press, so the code is checked as it is typed.
        code.setText("1111");
        assertEquals("Código incorrecto...", ShadowToast.getTextOfLatestToast());
        assertNotNull(code.getAnimation());
        assertEquals("", code.getText().toString());
        assertTrue(pin.isShowing());
        // A wrong code starts no activity.
        assertEquals(null, started());

        // Accepted while no pin_code is stored in user_preferences; the correct code closes the
        // dialog and starts the item.
        code.setText("2323");
        assertFalse(pin.isShowing());
        assertEquals("http://tv.test/p.m3u8", started().getStringExtra("url"));

        // The codes are a setting of the install: once it is changed, the built-in code no longer opens.
        home.getSharedPreferences("user_preferences", 0).edit().putString("pin_code", "4455").commit();
        SinopsisDialog.INSTANCE.mostrar(home, adult, Arrays.asList(adult), 0, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sinopsis_play).performClick();
        pin = ShadowDialog.getLatestDialog();
        code = pin.findViewById(R.id.idEnterCode);
        code.setText("2323");
        // After the stored code has changed, the former code leaves the dialog open.
        assertTrue(pin.isShowing());
        code.setText("4455");
        assertFalse(pin.isShowing());
    }
}

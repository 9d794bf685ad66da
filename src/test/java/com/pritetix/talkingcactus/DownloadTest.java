/*
 * Exercises the download screen against VideoSite, a local server over a temporary folder whose
 * .m4a files become playlist items. The youtube.base property points YtExtractor at that server
 * for the length of each test. scrape does the page script's part: it reads the playlist page with
 * Jsoup and passes each item's inner HTML to the activity's HtmlViewer bridge. The tests cover
 * listing, downloading, and the no-selection, failed-stream and cancel paths.
 */
package com.pritetix.talkingcactus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.VideoSite;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private VideoSite site;
    private File first;

    @Before
    public void startVideoSite() throws Exception {
        // 20000 zero bytes make the first song far larger than the six-byte second one; its bytes
        // are later compared with the saved copy.
        first = served.newFile("First song.m4a");
        Files.write(first.toPath(), new byte[20000]);
        Files.write(served.newFile("Second song.m4a").toPath(), "second".getBytes());
        site = new VideoSite(served.getRoot(), 0);
        System.setProperty("youtube.base", site.base());
    }

    @After
    public void stopVideoSite() {
        // Cleared so that later tests read the link unchanged.
        site.stop();
        System.clearProperty("youtube.base");
    }

    /** Does what WebScraper's script does in a real WebView, reading the stand-in's playlist page. */
    private DownloadAudiosActivity scrape(DownloadAudiosActivity activity) throws Exception {
        List<String> items = new ArrayList<>();
        for (Element item : Jsoup.connect(site.base() + "/playlist?list=PL").get().getElementsByTag("ytm-playlist-video-renderer"))
            items.add(item.html());
        Object htmlViewer = shadowOf((WebView) activity.findViewById(R.id.web_view)).getJavascriptInterface("HtmlViewer");
        // showHTML is looked up on the bridge object's runtime class and made accessible, because
        // that class need not be public. The Object cast passes the array as a single argument.
        Method showHtml = htmlViewer.getClass().getMethod("showHTML", String[].class);
        showHtml.setAccessible(true);
        showHtml.invoke(htmlViewer, (Object) items.toArray(new String[0]));
        // Lets the list updates posted by showHTML run before the caller inspects rows.
        Host.idle();
        return activity;
    }

    private static CheckBox row(DownloadAudiosActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listView1);
        // A null convertView makes the adapter build a fresh row, so the row shows the adapter's
        // current data rather than a recycled view.
        return (CheckBox) list.getAdapter().getView(position, null, list);
    }

    private static boolean shownAlert(int message) {
        // Matches any dialog shown since the last reset, not only the latest, by comparing its
        // message with the string resource.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage().toString()
                    .equals(RuntimeEnvironment.getApplication().getString(message)))
                return true;
        return false;
    }

    @Test
    public void listsThePlaylistWithDownloadedSongsDisabledAndSelectsAll() throws Exception {
        File songs = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // A file named after the first song's title and id in the songs folder marks it as already
        // downloaded, so its row is disabled below.
        assertTrue(new File(songs, "First song-" + VideoSite.id(first) + ".mp3").createNewFile());
        DownloadAudiosActivity activity = Robolectric.buildActivity(DownloadAudiosActivity.class).setup().get();
        // Once scrolling stops, the signal page's request makes the client load the collecting script.
        WebView web = activity.findViewById(R.id.web_view);
        Host.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("www.google.com"));
        String signal = shadowOf(web).getLastLoadedUrl();
        assertTrue(signal, URLUtil.isNetworkUrl(signal));
        // A proxy request whose every method answers with the signal Uri, which is what getUrl
        // must return. Intercepting it must make the client inject the showHTML script.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(signal)));
        Host.idle();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HtmlViewer.showHTML("));
        scrape(activity);

        assertEquals(2, ((ListView) activity.findViewById(R.id.listView1)).getAdapter().getCount());
        assertEquals("First song", row(activity, 0).getText().toString());
        assertFalse(row(activity, 0).isEnabled());
        assertTrue(row(activity, 1).isEnabled());

        // Select-all ticks the disabled row too, and a second click clears both rows.
        activity.findViewById(R.id.select_deselect_all).performClick();
        assertTrue(row(activity, 0).isChecked() && row(activity, 1).isChecked());
        activity.findViewById(R.id.select_deselect_all).performClick();
        assertFalse(row(activity, 0).isChecked() || row(activity, 1).isChecked());
    }

    @Test
    public void downloadsTheTickedSongsForTheMainScreen() throws Exception {
        ActivityController<FullscreenActivity> main = Host.startMain(false);
        Host.clickMenu(main.get(), R.id.download_songs_menu);
        // The main screen is paused and stopped, as it would be behind the downloads screen, and
        // it is restarted later.
        main.pause().stop();
        ActivityController<DownloadAudiosActivity> download = Robolectric.buildActivity(DownloadAudiosActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        DownloadAudiosActivity activity = scrape(download.get());

        activity.findViewById(R.id.select_deselect_all).performClick();
        activity.findViewById(R.id.download_now).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The completed alert signals success, and by then the progress dialog must be gone.
        Host.waitFor(() -> shownAlert(R.string.completed_successfuly));
        assertFalse(progress.isShowing());
        File saved = new File(activity.getExternalFilesDir(null), "First song-" + VideoSite.id(first) + ".mp3");
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(saved.toPath()));
        // Both rows are disabled now that both songs exist on disk.
        assertFalse(row(activity, 0).isEnabled() || row(activity, 1).isEnabled());

        download.pause().stop().destroy();
        main.restart().start().resume();
        List<String> titles = new ArrayList<>();
        for (AudioItem song : AppState.soundManager.songs)
            titles.add(song.getTitle());
        assertTrue(titles.toString(), titles.containsAll(List.of("First song", "Second song")));
        // Three songs: the two downloaded here plus one more already known to the main screen.
        assertEquals(3, titles.size());
    }

    @Test
    public void reportsNothingSelectedAndStreamsThatFailAndStopsOnCancel() throws Exception {
        // A link to a missing file is still listed, as Gone song, but cannot be served, so its
        // download fails.
        Files.createSymbolicLink(new File(served.getRoot(), "Gone song.m4a").toPath(), new File(served.getRoot(), "missing").toPath());
        DownloadAudiosActivity activity = scrape(Robolectric.buildActivity(DownloadAudiosActivity.class).setup().get());

        activity.findViewById(R.id.download_now).performClick();
        assertTrue(shownAlert(R.string.no_song_selected));
        assertFalse(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        row(activity, 1).setChecked(true);
        assertEquals("Gone song", row(activity, 1).getText().toString());
        activity.findViewById(R.id.download_now).performClick();
        Host.waitFor(() -> shownAlert(R.string.connection_error));
        // The failed stream leaves the songs folder empty.
        assertEquals(0, activity.getExternalFilesDir(null).list().length);

        // The run still ends with the completed alert after the error.
        Host.waitFor(() -> shownAlert(R.string.completed_successfuly));
        // Clears the shown dialogs, so the next wait needs a new completed alert.
        ShadowDialog.reset();
        activity.findViewById(R.id.select_deselect_all).performClick();
        activity.findViewById(R.id.download_now).performClick();
        // Cancelling with the negative button still ends in the completed alert, and the second
        // song is not saved.
        Host.latestDialog(ProgressDialog.class).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> shownAlert(R.string.completed_successfuly));
        assertFalse(new File(activity.getExternalFilesDir(null), "Second song-" + VideoSite.id(new File("Second song.m4a")) + ".mp3").exists());
    }
}

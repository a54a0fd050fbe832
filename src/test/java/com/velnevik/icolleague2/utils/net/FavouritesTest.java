package com.velnevik.icolleague2.utils.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague.portal.VoiceManager;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.cmp.mine.activity.MineCollectionSearchActivity;
import com.velnevik.icolleague2.cmp.mine.view.CollectionHolderViewAudio;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.core.ResourceTask;
import com.velnevik.icolleague2.utils.core.ResourceTaskMethod;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Favourites (collections) through the app's requests: saving an item (AddCollectionRequest, as the
 * chat and working-circle screens send it), finding it in the list, removing it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavouritesTest {

    private StubApi api;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        api = new StubApi(app);
        api.login("alice", "alice123");
    }

    @After
    public void tearDown() {
        VoiceManager.getInstance().stopPlay(); // the player is static: a playback it still holds would make the next play a stop
        api.stop();
    }

    private static JSONArray list(String keyword) throws Exception {
        return StubApi.send(new GetCollectionsRequest("", keyword, 1, 15)).body.getJSONArray("data");
    }

    @Test
    public void savedItemIsListedAndCanBeRemoved() throws Exception {
        // no originator given: the saving user is the originator
        assertEquals("1000", StubApi.send(new AddCollectionRequest("1", "", "minutes of the review", "", "", "", "")).body.getString("code"));
        StubApi.send(new AddCollectionRequest("1", "", "lunch menu", "1002", "Bob Li", "", ""));

        JSONArray found = list("review");
        assertEquals(1, found.length());
        JSONObject saved = found.getJSONObject(0);
        assertEquals("1001", saved.getString("originatorId"));

        assertEquals("1000", StubApi.send(new DeleteCollectionRequest(saved.getString("id"))).body.getString("code"));
        assertEquals(0, list("review").length());
        assertEquals(1, list("").length());
    }

    @Test
    public void downloadedVoiceFavouriteIsPlayedNotRecordedOver() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CollectionHolderViewAudio row = new CollectionHolderViewAudio(activity,
                LayoutInflater.from(activity).inflate(R.layout.activity_mine_collection_item_audio, null));
        File voice = new File(FilePathUtil.getInstance().getAudioPath(), "voice-1.spx");
        byte[] downloaded = "downloaded speex voice".getBytes(StandardCharsets.UTF_8);
        Files.write(voice.toPath(), downloaded);
        ResourceTask task = new ResourceTask();
        task.setMethod(ResourceTaskMethod.DOWNLOAD);
        task.setSourceFilePath(voice.getPath());
        task.getResult().setResult(true);

        row.notifyFinished(task); // the tapped favourite's file has downloaded
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);

        assertArrayEquals(downloaded, Files.readAllBytes(voice.toPath()));
    }

    /** The server is gone when the user pulls the search results for the next page: the spinner stops. */
    @Test
    public void failedPullOnTheSearchScreenStopsTheSpinner() throws Exception {
        MineCollectionSearchActivity search = Robolectric.buildActivity(MineCollectionSearchActivity.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.listView);
        api.stop();
        list.setRefreshing();
        for (long end = System.currentTimeMillis() + 10000; list.isRefreshing() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
        }
        assertFalse(list.isRefreshing());
    }

    /** The user types "re" quickly: the replies to "r" and to "re" both come back, and the found item is listed once. */
    @Test
    public void quickTypingListsTheFoundItemOnce() throws Exception {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration
                .createDefault(RuntimeEnvironment.getApplication())); // as ICApplication does
        StubApi.send(new AddCollectionRequest("1", "", "minutes of the review", "", "", "", ""));
        MineCollectionSearchActivity search = Robolectric.buildActivity(MineCollectionSearchActivity.class).setup().get();
        EditText field = (EditText) search.findViewById(R.id.search_et);
        field.setText("r");
        field.setText("re");
        okhttp3.Dispatcher calls = ICHttpClient.getInstance().getClient().dispatcher();
        for (long end = System.currentTimeMillis() + 10000; calls.runningCallsCount() > 0 && System.currentTimeMillis() < end; Thread.sleep(50)) {
        }
        ShadowLooper.idleMainLooper();
        ListView rows = ((PullToRefreshListView) search.findViewById(R.id.listView)).getRefreshableView();
        assertEquals(1, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
    }
}

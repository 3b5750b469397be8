/*
 * Exercises the app's storage and helper layer with no server: the Room databases for purchased
 * content, queued cloud messages and processed message ids; Persian digit conversion; Utils
 * helpers; saving a User to preferences; and the province and city lists read from files. Each
 * database is built under the same name constant the app uses, with main-thread queries allowed,
 * so DAO calls run synchronously inside the test.
 */
package com.ixbeza.nikipoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.room.Room;

import com.ixbeza.nikipoo.model.City;
import com.ixbeza.nikipoo.model.CloudMessage;
import com.ixbeza.nikipoo.model.CloudMessageId;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.model.Province;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.room.content.ContentDb;
import com.ixbeza.nikipoo.room.dialognotifications.CloudMessageDb;
import com.ixbeza.nikipoo.room.processedcloudmessages.CloudMessageIdDb;
import com.ixbeza.nikipoo.utils.Persian;
import com.ixbeza.nikipoo.utils.PlaceReader;
import com.ixbeza.nikipoo.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void contentRowsAreStoredAndReadBackAsFragmentContentOpensTheDatabase() {
        // Room refuses database access on the main thread unless allowed; these tests run on it.
        ContentDb db = Room.databaseBuilder(context, ContentDb.class, Const.PURCHASED_CONTENTS_DATABASE_NAME)
                .allowMainThreadQueries().build();
        Content content = new Content();
        content.setContentId(42);
        content.setTitle("بازی");
        content.setNikipoolCost(7);
        content.setLandscape(true);
        db.contentDao().insert(content);

        List<Content> stored = db.contentDao().getAll();
        assertEquals(1, stored.size());
        assertEquals(42, stored.get(0).getContentId());
        assertEquals(7, stored.get(0).getNikipoolCost());
        assertTrue(stored.get(0).isLandscape());
        // Purchased was never set, so it reads back as its default false.
        assertFalse(stored.get(0).isPurchased());

        // Deleting the row that was read back leaves the table empty.
        db.contentDao().deleteItem(stored.get(0));
        assertTrue(db.contentDao().getAll().isEmpty());
    }

    @Test
    public void cloudMessagesAndTheirIdsAreQueuedAndReadBack() {
        CloudMessageDb messages = Room.databaseBuilder(context, CloudMessageDb.class, Const.CLOUD_MESSAGES_DATABASE_NAME)
                .allowMainThreadQueries().build();
        CloudMessage message = new CloudMessage();
        message.setId(5);
        message.setExpirationTime(-1);
        message.setDisplayTitle("سلام");
        messages.cloudMessageDAO().insert(message);
        List<CloudMessage> queued = messages.cloudMessageDAO().getAll();
        assertEquals(1, queued.size());
        assertEquals(5, queued.get(0).getId());
        assertEquals("سلام", queued.get(0).getDisplayTitle());
        messages.cloudMessageDAO().deleteItem(queued.get(0));
        assertTrue(messages.cloudMessageDAO().getAll().isEmpty());

        CloudMessageIdDb ids = Room.databaseBuilder(context, CloudMessageIdDb.class, Const.CLOUD_MESSAGE_IDS_DATABASE_NAME)
                .allowMainThreadQueries().build();
        CloudMessageId id = new CloudMessageId();
        id.setId(5);
        ids.cloudMessageIdDAO().insert(id);
        // Both inserts of id 5 are kept, so the id table accepts the same message id twice.
        ids.cloudMessageIdDAO().insert(id);
        assertEquals(2, ids.cloudMessageIdDAO().getAll().size());
        assertEquals(5, ids.cloudMessageIdDAO().getAll().get(0).getId());
    }

    @Test
    public void persianDigitsReplaceLatinOnes() {
        // Only the Latin digits change; the Persian text and the space stay as they were.
        assertEquals("۱۲۳ نیکی پول", Persian.persianalize("123 نیکی پول"));
        assertEquals("۹۸۷۶۵۴۳۲۱۰", Persian.persianalize(9876543210L));
        // The minus sign is kept as it is, and only the digits are replaced.
        assertEquals("-۴۵", Persian.persianalize(-45));
    }

    @Test
    public void utilsRulesThatTheJobsRestOn() {
        // equalsAny is true when the first argument equals any of the rest; equalsNone is true
        // only when it equals none of them.
        assertTrue(Utils.equalsAny("ca", "ca", "mk", "irapps", "chkh_1"));
        assertFalse(Utils.equalsAny("ps", "ca", "mk", "irapps", "chkh_1"));
        assertFalse(Utils.equalsNone("ca", "ca", "mk", "irapps", "chkh_1", "ps"));
        assertTrue(Utils.equalsNone("bank", "ca", "mk", "irapps", "chkh_1", "ps"));
        assertEquals("ca", Utils.getFlavorId());
        // Eleven digits become the first four, three stars and the last four.
        assertEquals("0912***4567", Utils.addMask("09121234567"));
        // The last run of digits wins: "12" rather than "3".
        assertEquals("12", Utils.extractLastNumber("قسمت 3 فصل 12"));
        // 3665 s is 1 h, 1 min and 5 s; minutes and seconds are padded to two digits, hours are
        // not.
        assertEquals("1:01:05", Utils.formatSeconds(3665));
        // Takes milliseconds and writes year/month/day without padding.
        assertEquals("1400/1/1", Utils.unixToJalali(1616328000000L));
    }

    @Test
    public void aUserIsSavedAndLoadedThroughThePreferences() {
        User user = new User();
        user.setId("u1");
        user.setPhoneNo("09121234567");
        user.setName("سارا");
        user.setNikipool(30);
        user.setSubscriptionRemainingDays(10);
        User.saveUser(context, user);
        SharedPref.setAccessToken(context, "token-1");

        User loaded = User.getUser(context);
        assertEquals("u1", loaded.getId());
        assertEquals("سارا", loaded.getName());
        assertEquals(30, loaded.getNikipool());
        // The state is worked out from the saved fields; with the ones set here it reads 4.
        assertEquals(4, loaded.getSubscriptionState());
        // The access token is kept in preferences apart from the user.
        assertEquals("token-1", SharedPref.getAccessToken(context));
    }

    @Test
    public void provincesAndCitiesAreReadFromTheShippedFiles() {
        ArrayList<Province> provinces = PlaceReader.readProvinces(context);
        ArrayList<City> cities = PlaceReader.readCities(context);
        assertFalse(provinces.isEmpty());
        assertFalse(cities.isEmpty());
        for (City city : cities) {
            // Cities store their province id as a string; each must fall between 1 and the number
            // of provinces, so ids are positions counted from 1.
            int provinceId = Integer.parseInt(city.getProvinceId());
            assertTrue(provinceId >= 1 && provinceId <= provinces.size());
        }
    }
}

package com.ixbeza.nikipoo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixbeza.nikipoo.Host;
import com.ixbeza.nikipoo.model.BasicUser;
import com.ixbeza.nikipoo.model.Champion;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.model.PhoneNumberResponse;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * APIMethods against the server stand-in, through a ToView as the screens use them.
 */
@RunWith(RobolectricTestRunner.class)
public class APIMethodsTest {

    private ApiServer server;
    /**
     * Null means no answer has come since the last answer() call.
     */
    private Integer status;
    private NikiPooResponse body;
    private final APIMethods api = new APIMethods(new ToView() {
        @Override
        public void updateView(int task, int status, Object... objects) {
            APIMethodsTest.this.status = status;
            // The first object handed to the view is taken as the response.
            body = (NikiPooResponse) objects[0];
        }
    });

    @Before
    public void setUp() {
        server = ApiServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int answeredStatus;

    private NikiPooResponse answer() {
        Host.waitFor(() -> status != null);
        // The status is copied out before it is cleared; without clearing it, a second call would
        // return the previous answer at once.
        answeredStatus = status;
        status = null;
        return body;
    }

    private String register() {
        api.registerAnonymous(0, "android-id", "ca");
        return ((BasicUser) answer().getResponse()).getToken();
    }

    @Test
    public void userInfoAfterRegistrationIsParsedIntoItsModel() {
        String token = register();
        api.getUserSubscribedUserInfo(1, token, 30201);
        NikiPooResponse response = answer();
        User user = (User) response.getResponse();
        assertEquals(APIMethods.SUCCESS, answeredStatus);
        assertNotNull(user.getId());
        assertEquals(50, user.getNikipool());
        assertEquals(2, user.getSubscriptionState());
    }

    @Test
    public void aServerErrorCodeIsPassedOnAsError() {
        String token = register();
        api.validateNumber(0, "09121234567", token);
        PhoneNumberResponse login = (PhoneNumberResponse) answer().getResponse();
        // Picks a code that is sure to differ from the real one.
        String wrong = login.getConfirmationCode().equals("0000") ? "1111" : "0000";
        api.validateCode(0, wrong, login.getToken(), "device", "android", "model", "35", "30201");
        NikiPooResponse response = answer();
        assertTrue(response.getErrorCode() > 0);
        assertNotNull(response.getErrorMsg());
        assertEquals(APIMethods.ERROR, answeredStatus);
    }

    @Test
    public void anItemAlreadyBoughtIsReportedAsSuccess() {
        String token = register();
        api.reportNikipoolConsumption(0, token, 102, 1, 0);
        answer();
        // Reporting the same item again gets -16 from the server, yet APIMethods still reports
        // SUCCESS.
        api.reportNikipoolConsumption(0, token, 102, 1, 0);
        NikiPooResponse response = answer();
        assertEquals(-16, response.getErrorCode());
        assertEquals(APIMethods.SUCCESS, answeredStatus);
    }

    @Test
    public void championPicturesArePrefixedWithTheServersAddress() {
        api.getChampions(0, register());
        List<Champion> champions = (List<Champion>) answer().getResponse();
        // Picture paths come back with the server's address and "files/" in front.
        assertTrue(champions.get(0).getPic().startsWith(server.url() + "files/"));
    }

    @Test
    public void anUnknownTokenComesBackAsErrorWith401() {
        // Each call is made with a token the server never issued and must reach the view as ERROR
        // with 401.
        for (Runnable call : new Runnable[]{
                () -> api.getUserSubscribedUserInfo(1, "no-such-token", 30201),
                // A refused nikipool increase reaches the view too.
                () -> api.increaseUserNikipool(0, "no-such-token", 5)}) {
            call.run();
            NikiPooResponse response = answer();
            assertEquals(401, response.getErrorCode());
            assertEquals(APIMethods.ERROR, answeredStatus);
        }
    }

    @Test
    public void aServerThatIsNotThereComesBackAsErrorWithMinusOne() {
        // With the server stopped, the failed connection reaches the view as error code -1 with
        // ERROR status.
        server.stop();
        api.getAvatars(0, "token");
        NikiPooResponse response = answer();
        assertEquals(-1, response.getErrorCode());
        assertEquals(APIMethods.ERROR, answeredStatus);
    }
}

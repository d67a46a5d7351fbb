/*
 * Tests the voice tab of the main screen, where the words the speech screen hears come from the
 * iflytek.text system property, set per test and cleared afterwards. speak clicks the tab and
 * launches the SpeechActivity that the main screen asked for. It then waits for that screen to
 * finish and passes its result back to the main screen by hand, and the main screen may then start
 * a search. One test checks that the spoken words fill the search field; the other leaves the
 * property unset and checks that cancelling starts no search.
 */
package com.lorsanex.cloudread.module.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lorsanex.cloudread.AppHost;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.SlidingActivity;
import com.lorsanex.cloudread.module.news.SearchNewsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** Voice search from the bottom tab, on the iFlytek stand-in (its text from -Diflytek.text). */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startWithShippedData();
        AppHost.bindServices();
    }

    @After
    public void stopServer() {
        // The property is process-wide, so it is cleared after each test to keep one test's words
        // out of the next.
        System.clearProperty("iflytek.text");
        AppHost.closeAll();
        server.stop();
    }

    /** Taps the voice tab and lets the speech screen hear what the setting holds; the main screen gets its answer. */
    private Activity speak(Activity main, String said) {
        // Set before the tab click, so the speech screen finds the text when it starts.
        System.setProperty("iflytek.text", said);
        main.findViewById(R.id.radio_speech).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SpeechActivity.class.getName(), asked.intent.getComponent().getClassName());
        Activity speech = AppHost.launch(asked.intent);
        AppHost.settle(300);
        // With text available, the speech screen finishes on its own within the 300 settle.
        assertTrue(speech.isFinishing());
        // Hands the speech screen's result code and intent to the main screen, which starts the
        // search screen that AppHost.follow then opens.
        shadowOf(main).receiveResult(asked.intent, shadowOf(speech).getResultCode(), shadowOf(speech).getResultIntent());
        return speech;
    }

    @Test
    public void theSpokenWordsBecomeTheSearchKeyword() {
        Activity main = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SlidingActivity.class));
        speak(main, "地铁开通");
        Activity search = AppHost.follow(main);
        assertTrue(search instanceof SearchNewsActivity);
        assertEquals("地铁开通", ((EditText) search.findViewById(R.id.search_edittext)).getText().toString());
    }

    @Test
    public void silenceOpensNoSearch() {
        Activity main = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SlidingActivity.class));
        // Cleared again here, so the speech screen hears nothing.
        System.clearProperty("iflytek.text");
        main.findViewById(R.id.radio_speech).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        Activity speech = AppHost.launch(asked.intent);
        AppHost.settle(300);
        // Hearing nothing gives this toast and leaves the speech screen open until cancel is
        // pressed.
        assertEquals("您好像没有说话哦.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        speech.findViewById(R.id.btn_cancel).performClick();
        assertTrue(speech.isFinishing());
        // Cancel finishes the screen with REQUEST_CODE_CANCEL as its result code.
        assertEquals(SpeechActivity.REQUEST_CODE_CANCEL, shadowOf(speech).getResultCode());
        shadowOf(main).receiveResult(asked.intent, shadowOf(speech).getResultCode(), shadowOf(speech).getResultIntent());
        // Drains every activity the main screen started; each one must be SpeechActivity, so a
        // search screen started here fails the test, while an empty queue passes.
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null;
                next = shadowOf(main).getNextStartedActivity()) {
            assertEquals(SpeechActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}

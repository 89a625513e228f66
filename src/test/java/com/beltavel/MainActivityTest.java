/*
 * Logs in, starts MainActivity and clicks its five tabs in turn; for each tab it prints the label
 * and the text under the main container, and fails if a tab shows no text.
 */
package com.beltavel;

import static com.beltavel.TestSupport.text;
import static com.beltavel.TestSupport.textOf;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 0, and the README's start command: MainActivity with its five tabs, printing what each shows. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Tab buttons, in the order they are clicked.
     */
    private static final int[] TABS = {R.id.tab_home, R.id.tab_find, R.id.tab_friend, R.id.tab_message,
            R.id.tab_mine};

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void startsAndOpensEachTab() {
        TestSupport.loginAs("testuser1", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int tab : TABS) {
            main.findViewById(tab).performClick();
            TestSupport.settle();
            String shown = textOf(main.findViewById(R.id.main_container));
            System.out.println("---- " + text(main, tab) + " ----\n" + shown);
            // Each tab must put some text into the main container.
            assertTrue(shown.length() > 0);
        }
    }
}

/*
 * Drives the Match activity under Robolectric to check dealing, turn counting, New Game and
 * recreation. Each test taps cards, then reads the turn message, the card drawables and the saved
 * deal. Cards are indexed 0 to 15 and laid out in rows of four in the card table. The deal is read
 * from saved instance state, where each entry is the drawable the card at that index shows face
 * up.
 */
package com.obvilio.shapematch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly set-up
     * activity.
     */
    private ActivityController<Match> mController = Robolectric.buildActivity(Match.class).setup();

    private Match match() {
        return mController.get();
    }

    /* The deal as Match saves it. */
    private ArrayList<Integer> deal() {
        Bundle state = new Bundle();
        mController.saveInstanceState(state);
        // The list is copied, so a deal read before a New Game or a recreate can be compared with
        // one read after.
        return new ArrayList<Integer>(state.getIntegerArrayList("CardIds"));
    }

    private LinearLayout row(int j) {
        LinearLayout table = (LinearLayout)match().findViewById(R.id.cardtable);
        // Rows of four start at the table's third child. For index 6, row 1 is child 3, and tap or
        // face then take column 6 % 4 = 2.
        return (LinearLayout)table.getChildAt(2 + j);
    }

    private void tap(int idx) {
        row(idx / 4).getChildAt(idx % 4).performClick();
    }

    /* The drawable the card at idx shows. */
    private int face(int idx) {
        // Robolectric's shadow reports which resource the drawable was made from, so a face-down
        // card reads as R.drawable.cardback.
        return shadowOf(((ImageView)row(idx / 4).getChildAt(idx % 4))
            .getDrawable()).getCreatedFromResId();
    }

    private String message() {
        return ((TextView)match().findViewById(R.id.message)).getText().toString();
    }

    /* The first card whose shape is neither a's nor b's, or with same, a's other card. */
    private int other(ArrayList<Integer> deal, int a, int b, boolean same) {
        // Card a itself is skipped. For shapes X, Y, X, Z…, other(deal, 0, 0, true) is 2 (card 0's
        // pair), other(deal, 0, 0, false) is 1, and other(deal, 0, 1, false) is 3, which differs
        // from both.
        for(int i = 0; i < 16; i++)
            if(i != a && (deal.get(i).equals(deal.get(a)) || deal.get(i).equals(deal.get(b))) == same)
                return i;
        return -1;
    }

    @Test
    public void startsWithEightPairsFaceDown() {
        assertEquals("Turns: 0", message());
        assertEquals("New Game", ((TextView)match().findViewById(R.id.newgame)).getText().toString());
        // There are six children: two before the four rows of cards.
        assertEquals(6, ((LinearLayout)match().findViewById(R.id.cardtable)).getChildCount());
        for(int i = 0; i < 16; i++)
            assertEquals(R.drawable.cardback, face(i));
        ArrayList<Integer> deal = deal();
        assertEquals(16, deal.size());
        // Every shape appears exactly twice, so 16 cards make eight pairs.
        for(Integer shape : deal)
            assertEquals(2, Collections.frequency(deal, shape));
    }

    @Test
    public void playsTurns() {
        ArrayList<Integer> deal = deal();
        int pair = other(deal, 0, 0, true);
        tap(0);
        assertEquals((int)deal.get(0), face(0));
        // Tapping the card that is already up is not a turn.
        tap(0);
        assertEquals("Turns: 0", message());
        tap(pair);
        assertEquals("Turns: 1", message());
        assertEquals((int)deal.get(0), face(pair));
        // A matched card stays up and counts nothing.
        tap(pair);
        tap(0);
        assertEquals("Turns: 1", message());
        assertEquals((int)deal.get(0), face(0));

        int first = other(deal, 0, 0, false);
        // second also avoids first's shape, so first and second never match.
        int second = other(deal, 0, first, false);
        tap(first);
        tap(second);
        assertEquals("Turns: 2", message());
        assertEquals((int)deal.get(second), face(second));
        // The next tap turns both down, without counting.
        tap(pair);
        assertEquals(R.drawable.cardback, face(first));
        assertEquals(R.drawable.cardback, face(second));
        assertEquals((int)deal.get(0), face(pair));
        assertEquals("Turns: 2", message());
    }

    @Test
    public void newGameTurnsDownAndShuffles() {
        ArrayList<Integer> deal = deal();
        tap(0);
        tap(other(deal, 0, 0, true));
        match().findViewById(R.id.newgame).performClick();
        assertEquals("Turns: 0", message());
        for(int i = 0; i < 16; i++)
            assertEquals(R.drawable.cardback, face(i));
        // New Game must reshuffle the cards, not only turn them down.
        assertNotEquals(deal, deal());
        tap(0);
        assertEquals((int)deal().get(0), face(0));
    }

    @Test
    public void keepsTheGameWhenRecreated() {
        ArrayList<Integer> deal = deal();
        int pair = other(deal, 0, 0, true);
        int first = other(deal, 0, 0, false);
        int second = other(deal, 0, first, false);
        tap(0);
        tap(pair);
        tap(first);
        tap(second);
        // recreate saves state, destroys the activity and builds a new one from that state, so the
        // count, the deal and the faces up must all survive.
        mController.recreate();
        assertEquals("Turns: 2", message());
        assertEquals(deal, deal());
        assertEquals((int)deal.get(0), face(pair));
        assertEquals((int)deal.get(first), face(first));
        assertEquals((int)deal.get(second), face(second));
        // The pair waiting is turned down by the next tap; the matched stay up.
        tap(0);
        assertEquals(R.drawable.cardback, face(first));
        assertEquals(R.drawable.cardback, face(second));
        assertEquals((int)deal.get(0), face(0));
        assertEquals("Turns: 2", message());
    }
}

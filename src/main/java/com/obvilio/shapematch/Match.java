package com.obvilio.shapematch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * A sixteen-card memory game on a four-by-four grid. The turn count rises each time a second card
 * is tried against the first.
 */
public class Match extends Activity implements View.OnClickListener {
    
    private LinearLayout mLayout;
    private CardButton[] mCards = new CardButton[16];
    private CardButton mFirstCard;
    private CardButton mSecondCard;
    /**
     * Every shape appears exactly twice, so two cards match when their drawable ids are equal.
     */
    private Integer[] mCardsArray = { new Integer(R.drawable.bowtie), new Integer(
        R.drawable.bowtie), new Integer(R.drawable.circle), new Integer(
        R.drawable.circle), new Integer(R.drawable.diamond), new Integer(
        R.drawable.diamond), new Integer(R.drawable.pentagon), new Integer(
        R.drawable.pentagon), new Integer(R.drawable.rectangle), new Integer(
        R.drawable.rectangle), new Integer(R.drawable.spiral), new Integer(
        R.drawable.spiral), new Integer(R.drawable.star), new Integer(
        R.drawable.star), new Integer(R.drawable.triangle), new Integer(
        R.drawable.triangle) };
    /**
     * Position i holds the image for the card whose one-based index is i + 1, so shuffling this
     * list deals the cards.
     */
    private ArrayList<Integer> mCardIds = new ArrayList<Integer>(Arrays
        .asList(mCardsArray));
    /**
     * Both arrays are zero-based with one slot per card, and they are saved and restored together
     * with the list above.
     */
    private boolean[] mMatched = new boolean[16];
    private boolean[] mExposed = new boolean[16];
    private int mScore = 0;
    private Button mNewGame;
    public TextView mTextView;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        mTextView = (TextView)findViewById(R.id.message);
        mNewGame = (Button)findViewById(R.id.newgame);
        mNewGame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starting over keeps the existing views. It clears every flag and any pending
                // pair, shows the card back on all cards and reshuffles.
                mScore = 0;
                mTextView.setText("Turns: " + mScore);
                for(int i = 0; i < mMatched.length; i++) {
                    mMatched[i] = false;
                    mExposed[i] = false;
                    mFirstCard = null;
                    mSecondCard = null;
                    mCards[i].setImageResource(R.drawable.cardback);
                    Collections.shuffle(mCardIds);
                }
            }
        });
        mLayout = (LinearLayout)findViewById(R.id.cardtable);
        
        // Shuffle the cards for a fresh game, otherwise restore the
        // previous state from the saved bundle.
        int firstcard = 0;
        int secondcard = 0;
        if(savedInstanceState == null) {
            Collections.shuffle(mCardIds);
        } else {
            // Set the boolean arrays.
            boolean[] temp1 = savedInstanceState.getBooleanArray("Matched");
            // If the array is absent, the field keeps its freshly initialised value.
            if(temp1 != null)
                mMatched = temp1;
            boolean[] temp2 = savedInstanceState.getBooleanArray("Exposed");
            if(temp2 != null)
                mExposed = temp2;
            // Set the mCardIds ArrayList
            ArrayList<Integer> temp3 = savedInstanceState.getIntegerArrayList("CardIds");
            if(temp3 != null)
                mCardIds = temp3;
            // Set the indexes of the cards that have been flipped up.
            firstcard = savedInstanceState.getInt("FirstCard");
            secondcard = savedInstanceState.getInt("SecondCard");
            // Set score
            mScore = savedInstanceState.getInt("Score");
        }
        mTextView.setText("Turns: " + mScore);
        
        for(int j = 0; j < 4; j++) {
            // Inflate the row layout with mLayout as its parent,
            // but tell the inflater not to attach it.
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.row, mLayout, false);
            LinearLayout ll = (LinearLayout)row.findViewById(R.id.cardrow);
            
            // Cards are numbered left to right, then top to bottom. For example, j = 2 and i = 3
            // give 2 * 4 + 3 + 1 = 12.
            for(int i = 0; i < 4; i++) {
                /* Determine what our current card index is */
                int cardidx = (j * 4) + i + 1;
                /* Instantiate the CardButton */
                mCards[cardidx - 1] = new CardButton(Match.this, cardidx);
                /* Create a CardButton reference from the array of cards */
                CardButton cb = mCards[cardidx - 1];
                /* Determine which card, if any has been flipped */
                if(firstcard == cardidx) {
                    mFirstCard = cb;
                } else if(secondcard == cardidx) {
                    mSecondCard = cb;
                }
                /* Expose the cards that have been flipped up */
                if(mExposed[cardidx - 1]) {
                    cb.setImageResource(mCardIds.get(cardidx - 1)
                        .intValue());
                } else {
                    cb.setImageResource(R.drawable.cardback);
                }
                /* Set up layout params for the new card */
                cb.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                /* Set the ScaleType */
                cb.setScaleType(ImageView.ScaleType.FIT_CENTER);
                /* Set Images to adjust their bounds */
                cb.setAdjustViewBounds(true);
                /* Set the OnClick Listener so we know when it's pressed */
                cb.setOnClickListener(this);
                /* Add the card to the row */
                ll.addView(cb);
            }
            // Add the row to the table
            mLayout.addView(ll);
        }
    }
    
    @Override
    public void onClick(View view) {
        CardButton cb = (CardButton)view;
        // idx is zero-based for the arrays and the list, while mIdx stays one-based. Tapping the
        // pending first card again, or a matched card, fits none of the branches and changes
        // nothing.
        int idx = cb.mIdx - 1;
        // Check to see if both cards have been exposed
        if(mFirstCard != null && mSecondCard != null) {
            // Clearing the exposed flags stops a restored state from showing these cards face up.
            mExposed[mFirstCard.mIdx - 1] = false;
            mFirstCard.setImageResource(R.drawable.cardback);
            mExposed[mSecondCard.mIdx - 1] = false;
            mSecondCard.setImageResource(R.drawable.cardback);
            mFirstCard = null;
            mSecondCard = null;
        }
        // Test the matching card while making sure
        // we're not starting the next round.
        else if(mFirstCard != null && mSecondCard == null && !mMatched[idx]
            && cb != mFirstCard) {
            // We're hoping for a match so count it.
            mScore++;
            mTextView.setText("Turns: " + mScore);
            // Check if they match
            if(mCardIds.get(idx).intValue() == mCardIds.get(mFirstCard.mIdx -
                1).intValue()) {
                // On a match, both cards stay exposed and marked as matched, and no card is left
                // pending, so the next click starts a new pair.
                cb.setImageResource(mCardIds.get(idx).intValue());
                mExposed[idx] = true;
                mMatched[idx] = true;
                mMatched[mFirstCard.mIdx - 1] = true;
                mFirstCard = null;
                mSecondCard = null;
            }
            // They don't match
            else {
                cb.setImageResource(mCardIds.get(idx).intValue());
                mExposed[idx] = true;
                // The mismatch stays visible until the next click, which the first branch handles.
                mSecondCard = cb;
            }
        }
        // There is no matching card so this must be the
        // first card of the round.
        else if(mFirstCard == null && !mMatched[idx]) {
            // Matched cards are skipped so they cannot open a new pair.
            mFirstCard = cb;
            cb.setImageResource(mCardIds.get(idx).intValue());
            mExposed[idx] = true;
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mExposed != null) {
            outState.putBooleanArray("Exposed", mExposed);
        }
        if(mMatched != null) {
            outState.putBooleanArray("Matched", mMatched);
        }
        if(mCardIds != null) {
            outState.putIntegerArrayList("CardIds", mCardIds);
        }
        // When no card is pending, no key is written, and it restores as 0, meaning no card.
        if(mFirstCard != null) {
            outState.putInt("FirstCard", mFirstCard.mIdx);
        }
        if(mSecondCard != null) {
            outState.putInt("SecondCard", mSecondCard.mIdx);
        }
        outState.putInt("Score", mScore);
    }
    
    private class CardButton extends ImageButton {
        /* Stores index in one-based terms.
         * For instance, rather than number 0 being stored for
         * the first card, 1 will be stored.
         */
        private int mIdx;
        
        public CardButton(Context context, int idx) {
            super(context);
            mIdx = idx;
        }
    }
    
}

package com.obralix.sm143;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.sm143.secondstep.StarLine;
import com.obralix.sm143.thirdstep.activity.BidHistory2;
import com.obralix.sm143.thirdstep.activity.ResultHistory;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StarLineTest extends AppTestBase {
    private static <T extends Activity> T open(Class<T> screen, String market, String name) {
        Intent intent = new Intent().putExtra("type_key", market).putExtra("type_name", name);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String rowText(RecyclerView list, int row, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void marketOneShowsItsRatesGamesAndWallet() throws Exception {
        credit(signInNewUser(), "1500");
        StarLine starLine = open(StarLine.class, "1", "Sunrise Star");
        TextView rates = starLine.findViewById(R.id.tv_game_rate);
        RecyclerView games = starLine.findViewById(R.id.rv_list);
        waitFor(() -> rates.length() > 0 && games.getAdapter().getItemCount() == 2);
        assertEquals("* Single Digit :- 10 - 95\n* Single Pana :- 10 - 1400\n* Double Pana :- 10 - 2800\n* Triple Pana :- 10 - 7000", rates.getText().toString());
        assertEquals("Sunrise Star", starLine.getSupportActionBar().getTitle());
        assertEquals("10:00:00", rowText(games, 0, R.id.tv_game_time));
        assertEquals("123-6", rowText(games, 0, R.id.tv_game_result));
        assertEquals("***-*", rowText(games, 1, R.id.tv_game_result));

        TextView badge = starLine.findViewById(R.id.wallet_badge);
        waitFor(() -> "1.500k".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);

        starLine.findViewById(R.id.tv_term_condition).performClick();
        assertEquals("http://gameportal.example/pages.php?id=6", shadowOf(starLine).getNextStartedActivity().getDataString());
        starLine.findViewById(R.id.tv_bid_history).performClick();
        Intent bids = shadowOf(starLine).getNextStartedActivity();
        assertEquals(BidHistory2.class.getName(), bids.getComponent().getClassName());
        assertEquals("1", bids.getStringExtra("type_key"));
    }

    @Test
    public void marketTwoShowsOnlyItsOwnGamesAndRates() throws Exception {
        signInNewUser();
        StarLine starLine = open(StarLine.class, "2", "Night Star");
        TextView rates = starLine.findViewById(R.id.tv_game_rate);
        RecyclerView games = starLine.findViewById(R.id.rv_list);
        waitFor(() -> rates.length() > 0 && games.getAdapter().getItemCount() == 3);
        assertEquals("* Single Digit :- 10 - 95\n* Single Pana :- 10 - 1500\n* Double Pana :- 10 - 3000\n* Triple Pana :- 10 - 8000", rates.getText().toString());
        assertEquals("12:00:00", rowText(games, 0, R.id.tv_game_time));
        assertEquals("14:00:00", rowText(games, 2, R.id.tv_game_time));
        assertEquals(View.GONE, ((TextView) starLine.findViewById(R.id.wallet_badge)).getVisibility());
    }

    @Test
    public void requestsShareOneQueueThatStopsWithTheScreen() throws Exception {
        signInNewUser();
        assertOneQueueUntilDestroyed(StarLine.class, new Intent().putExtra("type_key", "1").putExtra("type_name", "Sunrise Star"));
    }

    @Test
    public void bidHistoryShowsTheUsersBidsInThatMarketOnly() throws Exception {
        signInDataUser();
        BidHistory2 history = open(BidHistory2.class, "1", "Sunrise Star");
        ListView list = history.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("11:00  4  (10 points)", cell(list, 0, "text1"));
        assertEquals("2026-12-15 - pending", cell(list, 0, "text2"));

        BidHistory2 other = open(BidHistory2.class, "2", "Night Star");
        ListView otherList = other.findViewById(R.id.lv_list);
        waitFor(() -> otherList.getAdapter() != null);
        assertEquals(1, otherList.getAdapter().getCount());
        assertEquals("12:00  123  (30 points)", cell(otherList, 0, "text1"));
    }

    @Test
    public void emptyBidHistoryShowsNoData() throws Exception {
        signInNewUser();
        open(BidHistory2.class, "1", "Sunrise Star");
        waitForToast("No Data Found.");
    }

    @Test
    public void resultHistoryShowsThatMarketsResultsNewestFirst() throws Exception {
        signInNewUser();
        ResultHistory results = open(ResultHistory.class, "2", "Night Star");
        ListView list = results.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2026-12-15  12:00", cell(list, 0, "text1"));
        assertEquals("123-6", cell(list, 0, "text2"));
        assertEquals("578-0", cell(list, 1, "text2"));
    }
}

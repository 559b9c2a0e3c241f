package com.pelnerix.taiwanhighspeedrail;

import static org.junit.Assert.assertEquals;

import com.evsafen.rail.activity.JieRailFavoriteActivity;
import com.evsafen.rail.data.thsr.JieRailTrainTHSRDAO;
import com.pelnerix.taiwanhighspeedrail.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends RailTestSupport {

    @Test
    public void startShowsMenusAndOpensFavourites() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> texts = texts(activity);
        System.out.println(texts);
        waitUntil("config", () -> JieRailTrainTHSRDAO.spicalTicketOpenDatesTHSRArray.length > 0 && JieRailTrainTHSRDAO.spicalTicketOpenDatesTHSRArray[0].equals("2027/01/05"));
        tapText(activity, "最愛路線");
        next(activity, JieRailFavoriteActivity.class);
    }
}

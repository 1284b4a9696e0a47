package com.app.uparking.AndroidAuto;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.car.app.OnDoneCallback;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.SessionInfo;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarText;
import androidx.car.app.model.Item;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.OnClickDelegate;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.PlaceListMapTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.testing.SessionController;
import androidx.car.app.testing.TestAppManager;
import androidx.car.app.testing.TestCarContext;
import androidx.lifecycle.Lifecycle;

import com.app.uparking.MainActivity;
import com.app.uparking.R;
import com.app.uparking.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Vehicles;

/**
 * The car's head unit as androidx.car.app:app-testing stands in for it: binds MyCarAppService, creates its Session
 * the way the host does and shows it (the car context's lifecycle up to RESUMED), reads the top screen's template as
 * lines of text and clicks its rows and actions.
 */
public class CarHost {
    public final MyCarAppService service = Robolectric.setupService(MyCarAppService.class);
    public final TestCarContext car = TestCarContext.createCarContext(RuntimeEnvironment.getApplication());
    public final ScreenManager screens = car.getCarService(ScreenManager.class);

    /**
     * Connects: the session is created and gives its first screen, then the app is shown. SessionController moves
     * only the session's own lifecycle; the screens follow the car context's, which the host moves.
     */
    public CarHost() {
        SessionController session = new SessionController(service.onCreateSession(SessionInfo.DEFAULT_SESSION_INFO), car, new Intent());
        car.getLifecycleOwner().getRegistry().setCurrentState(Lifecycle.State.CREATED);
        session.moveToState(Lifecycle.State.CREATED);
        car.getLifecycleOwner().getRegistry().setCurrentState(Lifecycle.State.RESUMED);
        session.moveToState(Lifecycle.State.RESUMED);
        TestSupport.await(() -> true);
    }

    public Screen top() {
        return screens.getTop();
    }

    /** The top screen's template: its kind and title, then a line per row (title: texts) and per action ([title]). */
    public List<String> lines() {
        Template t = top().onGetTemplate();
        List<String> out = new ArrayList<>();
        List<Item> items = new ArrayList<>();
        List<Action> actions = new ArrayList<>();
        CarText title = null;
        boolean loading = false;
        if (t instanceof PlaceListMapTemplate) {
            PlaceListMapTemplate p = (PlaceListMapTemplate) t;
            title = p.getTitle();
            loading = p.isLoading();
            if (p.getItemList() != null) items.addAll(p.getItemList().getItems());
        } else if (t instanceof ListTemplate) {
            ListTemplate l = (ListTemplate) t;
            title = l.getTitle();
            loading = l.isLoading();
            if (l.getSingleList() != null) items.addAll(l.getSingleList().getItems());
        } else if (t instanceof PaneTemplate) {
            PaneTemplate p = (PaneTemplate) t;
            title = p.getTitle();
            items.addAll(p.getPane().getRows());
            actions.addAll(p.getPane().getActions());
        } else if (t instanceof MessageTemplate) {
            MessageTemplate m = (MessageTemplate) t;
            title = m.getTitle();
            loading = m.isLoading();
            actions.addAll(m.getActions());
        }
        out.add(t.getClass().getSimpleName() + ": " + title + (loading ? " (loading)" : ""));
        if (t instanceof MessageTemplate) out.add(((MessageTemplate) t).getMessage().toString());
        for (Item i : items) {
            StringBuilder line = new StringBuilder(((Row) i).getTitle().toString());
            for (CarText text : ((Row) i).getTexts()) line.append(" | ").append(text);
            out.add(line.toString());
        }
        for (Action a : actions) out.add("[" + a.getTitle() + "]");
        return out;
    }

    /** Clicks the row or action of the top template whose title is title, as the host does, and lets the app answer. */
    public void click(String title) {
        OnClickDelegate target = null;
        Template t = top().onGetTemplate();
        List<Object> all = new ArrayList<>();
        if (t instanceof PlaceListMapTemplate && ((PlaceListMapTemplate) t).getItemList() != null) all.addAll(((PlaceListMapTemplate) t).getItemList().getItems());
        if (t instanceof ListTemplate && ((ListTemplate) t).getSingleList() != null) all.addAll(((ListTemplate) t).getSingleList().getItems());
        if (t instanceof PaneTemplate) {
            all.addAll(((PaneTemplate) t).getPane().getRows());
            all.addAll(((PaneTemplate) t).getPane().getActions());
        }
        if (t instanceof MessageTemplate) all.addAll(((MessageTemplate) t).getActions());
        for (Object o : all) {
            if (o instanceof Row && ((Row) o).getTitle().toString().equals(title)) target = ((Row) o).getOnClickDelegate();
            if (o instanceof Action && String.valueOf(((Action) o).getTitle()).equals(title)) target = ((Action) o).getOnClickDelegate();
        }
        if (target == null) throw new AssertionError("no " + title + " in " + lines());
        target.sendClick(new OnDoneCallback() {
        });
        TestSupport.await(() -> true);
    }

    /** The toasts shown in the car so far. */
    public List<String> toasts() {
        List<String> out = new ArrayList<>();
        for (CharSequence c : car.getCarService(TestAppManager.class).getToastsShown()) out.add(c.toString());
        return out;
    }

    /** Waits until the top screen's template is no longer loading. */
    public CarHost shown() {
        TestSupport.await(() -> !lines().get(0).endsWith("(loading)"));
        return this;
    }

    /** The member 0912345678 logs in on the phone, and with vehicle adds the vehicle ABC-1234 there. */
    public static MainActivity phone(boolean vehicle) {
        MainActivity main = TestSupport.start();
        TestSupport.login(main, "0912345678");
        if (vehicle) {
            main.findViewById(R.id.nav_vehicle).performClick();
            TestSupport.await(() -> main.findViewById(R.id.btn_add_vehicle) != null);
            main.findViewById(R.id.btn_add_vehicle).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.txtMyCarsNo)).setText("ABC");
            ((EditText) dialog.findViewById(R.id.txtMyCarsNumber)).setText("1234");
            dialog.findViewById(R.id.btn_OK).performClick();
            TestSupport.await(() -> Vehicles.of(main.memberInfo.getMember_id()).size() == 1);
        }
        return main;
    }
}

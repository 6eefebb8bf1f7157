package info.selmevia.android.AppTimer2Pro;

import android.view.View;

final class ActivityClickListener2 implements View.OnClickListener {
    final AppTimerActivity activity;

    ActivityClickListener2(AppTimerActivity appTimerActivity) {
        activity = appTimerActivity;
    }

    @Override
    public final void onClick(View view) {
        AppTimerActivity.showNumberInputDialog(activity, activity.landYSeek);
    }
}

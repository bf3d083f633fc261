/*
 * Runs as a middle screen. onCreate tints its window, copies the parent's system UI flags and
 * launches the target activity for a result. onActivityResult then finishes with that result
 * unless keepActivityAlive is set.
 */
package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

/**
 * A dimmed, see-through screen over the parent activity that starts "activityAfterDimmed" (with
 * the extras it was given) and passes its result back.
 */
public class GamebaseDimmedActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        getWindow().setBackgroundDrawable(new ColorDrawable(
                intent.getIntExtra("dimmedColor", Color.parseColor("#80000000"))));
        // Copying the parent's flags (default 0) keeps the system bars as the parent had them
        // while this screen covers it.
        getWindow().getDecorView().setSystemUiVisibility(intent.getIntExtra("parentActivitySystemUiVisibility", 0));

        final Class<?> target = (Class<?>) intent.getSerializableExtra("activityAfterDimmed");
        // A non-null savedInstanceState means the activity is being recreated, for example after
        // rotation, when the target was already launched. Launching again would stack a second
        // copy.
        if (savedInstanceState == null && target != null) {
            final Intent targetIntent = new Intent(this, target);
            if (intent.getExtras() != null) {
                // All extras go to the target, including control keys such as dimmedColor.
                targetIntent.putExtras(intent.getExtras());
            }
            startActivityForResult(targetIntent, intent.getIntExtra("requestCodeAfterDimmed", 0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With keepActivityAlive the result is dropped and this screen stays open over the parent.
        if (!getIntent().getBooleanExtra("keepActivityAlive", false)) {
            setResult(resultCode, data);
            finish();
        }
    }
}

/*
 * Shows the business owner's home: the inherited manager home, plus a notifications card that
 * opens NotificationActivity, and LicenseCodeActivity as the answer to expiredTrialScreen.
 */
package com.cyvorix.pos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.cyvorix.pos.activities.auth.LicenseCodeActivity;
import com.cyvorix.pos.activities.notification.NotificationActivity;

/**
 * Home of the business owner (a user who is not an employee). Same shortcuts, navigation and
 * checks as ManagerHomeActivity, plus the notifications.
 */
public class MainActivity extends ManagerHomeActivity {

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        // Runs the inherited manager setup first, then adds the owner-only notifications card
        // below.
        super.myCustomOnCreate(savedInstanceState);

        CardView cardViewNotifications = findViewById(R.id.card_view_notifications);
        cardViewNotifications.setVisibility(View.VISIBLE);
        cardViewNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the notification list on top of this home; this screen is not finished, so
                // Back returns to it.
                Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });
    }

    /** The owner can enter a licence code there. */
    @Override
    protected Class<?> expiredTrialScreen() {
        return LicenseCodeActivity.class;
    }
}

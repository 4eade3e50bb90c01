package jp.co.rentenor.crewmembersapp.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.rentenor.crewmembersapp.R;

/**
 * Shown instead of the app while the service is under maintenance (the start screen's version
 * check says so). It only tells the user; Back leaves the app.
 */
public class MaintenanceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
    }
}

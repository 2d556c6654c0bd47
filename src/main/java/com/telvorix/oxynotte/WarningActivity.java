package com.telvorix.oxynotte;

import androidx.appcompat.app.AppCompatActivity;

public class WarningActivity extends AppCompatActivity {
}

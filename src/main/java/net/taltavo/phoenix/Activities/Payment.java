package net.taltavo.phoenix.Activities;

import androidx.appcompat.app.AppCompatActivity;

public class Payment extends AppCompatActivity {
}

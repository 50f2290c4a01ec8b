package net.taltavo.phoenix.Activities;

import androidx.appcompat.app.AppCompatActivity;

public class PostSpecialOrder extends AppCompatActivity {
}

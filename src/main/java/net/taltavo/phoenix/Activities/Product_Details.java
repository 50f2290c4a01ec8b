package net.taltavo.phoenix.Activities;

import androidx.appcompat.app.AppCompatActivity;

public class Product_Details extends AppCompatActivity {
}

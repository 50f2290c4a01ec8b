/*
 * Sends a tapped menu entry, given by its view id, to a screen. Five entries start activities, and
 * nine swap a fragment with slide animations into the calling activity's container
 * R.id.relative_home. All the work happens in the constructor, so creating the object is the call.
 * Each fragment shown this way is also stored in dataHelper.mCurrentFrag, which gives other code a
 * handle on the fragment now in the container.
 */
package net.taltavo.phoenix.Adapters;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.taltavo.phoenix.Activities.Cart;
import net.taltavo.phoenix.Activities.Games_Category;
import net.taltavo.phoenix.Activities.Home;
import net.taltavo.phoenix.Activities.Login;
import net.taltavo.phoenix.Activities.Search;
import net.taltavo.phoenix.Data.dataHelper;
import net.taltavo.phoenix.Fragments.about_us;
import net.taltavo.phoenix.Fragments.addressBook;
import net.taltavo.phoenix.Fragments.contact_us;
import net.taltavo.phoenix.Fragments.edit_Profile;
import net.taltavo.phoenix.Fragments.faq;
import net.taltavo.phoenix.Fragments.my_transactions_List;
import net.taltavo.phoenix.Fragments.notification_List;
import net.taltavo.phoenix.Fragments.order_List;
import net.taltavo.phoenix.Fragments.wish_List;
import net.taltavo.phoenix.R;

public class menu_click {

    Context context;
    /**
     * Holds the latest transaction. Each fragment case overwrites it with a fresh one before using
     * it.
     */
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;

    public menu_click(Context context, int id) {
        this.context = context;
        // The cast means context must be an AppCompatActivity. Any other Context throws
        // ClassCastException here, before the switch runs.
        fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // Ids that no case lists fall through the switch with no screen change.
        switch (id) {
            case R.id.ly_cat:
                // Activity cases start a new activity on top of the caller without finishing it,
                // so pressing back returns to the caller.
                context.startActivity(new Intent(context, Games_Category.class));

                break;
            case R.id.ly_search:
                context.startActivity(new Intent(context, Search.class));

                break;
            case R.id.ly_cart:
                context.startActivity(new Intent(context, Cart.class));

                break;
            case R.id.ly_home:
                context.startActivity(new Intent(context, Home.class));

                break;

            case R.id.ly_address:
                // Each fragment case begins its own transaction, since a FragmentTransaction can
                // be committed only once.
                fragmentTransaction = fragmentManager.beginTransaction();
                addressBook frag = new addressBook();

                // The animations must be set before replace() for them to apply to that operation.
                fragmentTransaction.setCustomAnimations(R.anim.translate_left, R.anim.translate_right);
                // replace() removes whatever fragment sits in R.id.relative_home, so the calling
                // activity's layout must contain that container. No addToBackStack call is made,
                // so back does not restore the previous fragment.
                fragmentTransaction.replace(R.id.relative_home, frag);

                // commit() schedules the change to run later. The fragment is stored in
                // dataHelper.mCurrentFrag at once, before it is actually attached.
                fragmentTransaction.commit();
                dataHelper.mCurrentFrag = frag;
                break;

            case R.id.ly_editprofile:
                fragmentTransaction = fragmentManager.beginTransaction();
                edit_Profile editprofile = new edit_Profile();

                fragmentTransaction.setCustomAnimations(R.anim.translate_left, R.anim.translate_right);
                fragmentTransaction.replace(R.id.relative_home, editprofile);

                fragmentTransaction.commit();
                dataHelper.mCurrentFrag = editprofile;

                break;

            case R.id.ly_favorites:
                fragmentTransaction = fragmentManager.beginTransaction();
                wish_List favorites = new wish_List();

                fragmentTransaction.setCustomAnimations(R.anim.translate_left, R.anim.translate_right);
                fragmentTransaction.replace(R.id.relative_home, favorites);

                fragmentTransaction.commit();
                dataHelper.mCurrentFrag = favorites;

                break;

            case R.id.ly_notifications:
                fragmentTransaction = fragmentManager.beginTransaction();
                notification_List notifications = new notification_List();

                fragmentTransaction.setCustomAnimations(R.anim.translate_left, R.anim.translate_right);
                fragmentTransaction.replace(R.id.relative_home, notifications);

                fragmentTransaction.commit();
                dataHelper.mCurrentFrag = notifications;

                break;

            case R.id.ly_trans:
                fragmentTransaction = fragmentManager.beginTransaction();
                my_transactions_List transactions = new my_transactions_List();

                fragmentTransaction.setCustomAnimations(R.anim.translate_left, R.anim.translate_right);
                fragmentTransaction.replace(R.id.relative_home, transactions);

                fragmentTransaction.commit();
                dataHelper.mCurrentFrag = transactions;
                break;

            case R.id.ly_orders:
                fragmentTransaction = fragmentManager.beginTransaction();
                order_List orders = new order_List();

                fragmentTransaction.setCustomAnimations(R.anim.translate_left, R.anim.translate_right);
                fragmentTransaction.replace(R.id.relative_home, orders);

                fragmentTransaction.commit();
                dataHelper.mCurrentFrag = orders;
                break;


            case R.id.ly_faq:
                fragmentTransaction = fragmentManager.beginTransaction();
                faq frag_faq = new faq();

                fragmentTransaction.setCustomAnimations(R.anim.translate_left, R.anim.translate_right);
                fragmentTransaction.replace(R.id.relative_home, frag_faq);

                fragmentTransaction.commit();
                dataHelper.mCurrentFrag = frag_faq;
                break;


            case R.id.ly_contact:
                fragmentTransaction = fragmentManager.beginTransaction();
                contact_us contactUs = new contact_us();

                fragmentTransaction.setCustomAnimations(R.anim.translate_left, R.anim.translate_right);
                fragmentTransaction.replace(R.id.relative_home, contactUs);

                fragmentTransaction.commit();
                dataHelper.mCurrentFrag = contactUs;
                break;

            case R.id.ly_about:
                fragmentTransaction = fragmentManager.beginTransaction();
                about_us about = new about_us();

                fragmentTransaction.setCustomAnimations(R.anim.translate_left, R.anim.translate_right);
                fragmentTransaction.replace(R.id.relative_home, about);

                fragmentTransaction.commit();
                dataHelper.mCurrentFrag = about;
                break;

            case R.id.ll_loginSignup:
                // Login starts like the other activity entries, without finishing the caller.
                context.startActivity(new Intent(context, Login.class));
                break;
        }
    }
}

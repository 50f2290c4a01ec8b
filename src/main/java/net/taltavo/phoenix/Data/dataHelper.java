/*
 * Holds the app's shared state as public static fields: the signed-in user's profile, session
 * flags, the chosen location, vendor, product and cart values, and lists of plain model objects
 * that screens fill from API responses. getdata copies part of the user section in from saved
 * preferences. read_cart rebuilds cart_Array, the totals and the item count from the server.
 * write_to_cart records vendor_id_addToCart after a successful add. Nothing here synchronises
 * access, and the network callbacks in this package write these fields only after posting to the
 * main looper.
 */
package net.taltavo.phoenix.Data;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every member is static, so all screens and helpers share one copy for the life of the process;
 * after a restart the fields return to these defaults until getdata reloads the saved ones.
 */
public class dataHelper {

    public static int height;
    public static int width;


    public static boolean terms_status = false;


    public static String login_back="";
    public static String register_back="";


    public static String version;
    public static String video;

    public static boolean from_login = false;
    /**
     * Reloaded by getdata from the islogin preference, falling back to false when the key is
     * absent.
     */
    public static boolean islogin = false;
    /**
     * Defaults to country id 2 until a selection replaces it, while the state and area ids start
     * at 0.
     */
    public static int selected_country_id = 2;
    public static String selected_country_name;
    public static int selected_state_id;
    public static String selected_state_name;
    public static int selected_area_id;
    public static String selected_area_name;
    public static int state_index = 0;
    public static int area_index = 0;


    /**
     * Loaded by getdata from the unique_id preference (0 if absent) and sent as the string
     * temp_uniqueid by both cart requests, so it identifies the server-side temporary cart; for
     * example 42 goes out as "42".
     */
    public static int unique_id ;
    public static String track_id = "";

    public static String confirm_message = "";
    public static String selected_store_cat_id;
    public static boolean home = false;

    public static boolean notif = false;
    public static boolean order = false;
    public static boolean my_ads;
    public static boolean seen_guide;


    public static boolean fromnotif = false;
    public static Fragment mCurrentFrag;
    public static Intent intent;

    public static boolean profile = false;

    public static String InvoiceURL = "";
    public static Integer min = 0;
    public static Integer max = 300;

    public static int database_version = 3;

    /**
     * Every endpoint in this package is built by appending a path such as getTempOrders or
     * addtocart to this value, so it must keep its trailing slash.
     */
    public static String base_url = "https://shop.example/api/av1/";
    public static String base_image_url = "https://shop.example/uploads/product/thumb/";
    public static String unit = "KD";
    public static String language = "en";


    // User
    public static int user_id;
    /**
     * The TEST default only lasts until getdata runs, which replaces it with the stored name or an
     * empty string.
     */
    public static String user_name = "TEST";
    /**
     * Starts as null, unlike most user strings, until getdata sets it to the stored value or an
     * empty string.
     */
    public static String user_username;
    public static String user_mail = "";
    public static String user_phone = "";
    public static String user_dob = "";
    public static String user_gender = "";
    public static String user_image = "";
    /**
     * Sent by read_cart and write_to_cart as a Bearer Authorization header; when empty, the header
     * still goes out with nothing after "Bearer ".
     */
    public static String user_token = "";
    /**
     * getdata fills this from its own preference key, separate from the user_* keys.
     */
    public static String user_device_token = "";
    /**
     * These two timestamps stay null until getdata runs, then hold the stored text or an empty
     * string.
     */
    public static String user_created_at;
    public static String user_updated_at;
    public static int user_is_active;
    public static String user_is_enable;
    public static int user_is_newsletter_active;
    public static int user_is_push_active;
    public static String user_company_name = "";
    public static String user_license_photo = "";
    public static String user_profile_photo = "";
    public static String user_package_expire_at = "";
    public static String user_package_id = "";
    public static String user_type = "individual";
    public static String user_type_usage = "";
    public static String user_verified = "";
    public static String user_verified_office = "";


    public static String selected_sec_title;
    public static int selected_sec_id;
    /**
     * Chooses how write_to_cart refreshes after a request: when true it calls Cart.getcart() and
     * skips the added-to-cart dialog; when false it shows that dialog and starts a read_cart.
     */
    public static boolean from_cart=false;
    public static String selected_vendor_address="";
    public static String selected_vendor_header="";
    public static String selected_vendor_logo="";
    public static String selected_vendor_image="";
    public static int address_id;
    public static String selected_ad_id="0";
    /**
     * Set by read_cart to cart_Array.size() after every response, so it counts cart rows, not the
     * sum of their quantities.
     */
    public static int cart;
    /**
     * read_cart maps the server fields delivery_charges to deliveryfee, grandtotal to total and
     * total to subtotal; it zeroes all three before parsing.
     */
    public static double deliveryfee;
    public static double total;
    public static double subtotal;
    public static double discount;
    public static int selected_image;
    public static int selected_product_id;
    public static String selected_product_url;
    public static String selected_category="";
     public static  int selected_vendor_id;
    public static String selected_vendor_name="";
    public static int product_position;
    public static String product_page_title="";
    public static String discount_code ="";
    public static int discount_free;

    /**
     * Written by write_to_cart after a successful add from outside the cart screen, and stored
     * under the same preference key.
     */
    public static int vendor_id_addToCart ;
    /**
     * Names the screen whose badge read_cart refreshes: home, get_more_products, product_list,
     * vendor_list, product_details or search; any other value, including the empty default,
     * refreshes none.
     */
    public static String update_cart="";
    public static int selected_vendor_position;

    public static int selected_vendor_bio=0;
    public static int selected_vendor_offer=0;
    public static int selected_vendor_news=0;

    /**
     * The value types match the same-named vendors_model fields; get returns null for an absent
     * key, and unboxing that null into an int throws.
     */
    public static HashMap<Integer, Integer> hashMap_is_special_order = new HashMap<>();
    public static HashMap<Integer, Integer> hashMap_is_delivery_active = new HashMap<>();
    public static HashMap<Integer, String> hashMap_standard_delivery = new HashMap<>();
    public static HashMap<Integer, String> hashMap_express_delivery = new HashMap<>();

//cat

    public static int cat_id=0;
    public static String cat_image="";



    public static ArrayList<slide_model> slide_Array = new ArrayList<>();
    public static ArrayList<banner_model> banner_Array = new ArrayList<>();
    public static ArrayList<cat_model> store_category_array = new ArrayList<>();

    /**
     * Every model field starts at 0, false, an empty string or an empty list, so a fresh instance
     * holds no nulls until a parser assigns one; each *_ar field is the counterpart of the field
     * without the suffix.
     */
    public static class cat_model {
        public int id = 0;
        public String title1 = "";
        public String title1_ar = "";
        public String title2 = "";
        public String title2_ar = "";
        public String image = "";
        public String subcat = "";
    }

    /**
     * vendor_id is a String here but an int in popular_game_model and product_model, so matching
     * across them needs a conversion.
     */
    public static class slide_model {
        public int id = 0;
        public String vendor_id = "";
        public String title = "";
        public String description = "";
        public String image = "";
        public String date = "";
    }

    public static class banner_model {
        public int id = 0;
        public String title = "";
        public String link = "";
        public String image = "";
        public String date = "";
    }

    public static class store_cat_model{
        public int id = 0;
        public String title_en = "";
        public String title_ar = "";
        public String details_en= "";
        public String details_ar = "";
        public String image = "";
    }




//    GAME Product

    public static ArrayList<popular_game_model> popular_game_Array  = new ArrayList<>();
    public static ArrayList<popular_game_model> new_products_Array  = new ArrayList<>();
    public static ArrayList<popular_game_model> deals_array   = new ArrayList<>();
    public static ArrayList<popular_game_model> pre_order_array   = new ArrayList<>();

    public static ArrayList<product_model> discover_game_Array = new ArrayList<>();

    public static ArrayList<product_cat_model> store_game_category_array = new ArrayList<>();

    public static ArrayList<store_cat_model> store_category_product_array = new ArrayList<>();


    /**
     * Prices are float here but double in cart_model; copying a float into the cart widens it
     * without change, but float keeps only about seven significant digits.
     */
    public static class popular_game_model{
        public int sec_id = 0;
        public String sec_title = "";
        public int id = 0;
        public String code = "";
        public String image = "";
        public float price = 0;
        public String name="";
        public String store_name="";
        public String main_title = "";
        public String title="";
        public int vendor_id = 0;
        public String vendor_name = "";
        public String is_stock = "";
        public String caption_title = "";
        public String caption_color = "";
        public float retail_price=0;
        public float old_price = 0;
        public int like = 0;
    }

    /**
     * item_count is text, not a number, so arithmetic on it needs a parse.
     */
    public static class product_cat_model{
        public int id = 0;
        public String name = "";
        public String header_image = "";
        public String image = "";
        public String item_count ="";;
    }



    /**
     * Carries product_id, cat_id and id as separate ints, so code reading one of them gets nothing
     * from the others.
     */
    public static class product_model{
        public int product_id=0;
        public int cat_id=0;
        public int id =0;
        public String title = "";
        public String code = "";
        public String sku_no = "";
        public String item_code ="";
        public String vendor_name = "";
        public int vendor_id = 0;
        public float retail_price=0;
        public float old_price = 0;
        public int quantity=0;
        public String image = "";
        public String caption_title = "";
        public String caption_color ="";;
        public int like = 0;
    }



    public static ArrayList<cat_model> game_category_array = new ArrayList<>();
    public static ArrayList<notif_model> notification_array = new ArrayList<>();
    public static ArrayList<product_model> product_array = new ArrayList<>();
    public static ArrayList<product_model> wish_array = new ArrayList<>();
    public static ArrayList<orderlis_model> order_list_array = new ArrayList<>();
    public static ArrayList<news_model> news_Array = new ArrayList<>();
    public static ArrayList<filter_model> filter_array = new ArrayList<>();
    /**
     * read_cart clears and refills this same list instance instead of assigning a new one, so any
     * holder of the reference sees the new rows.
     */
    public static ArrayList<cart_model> cart_Array = new ArrayList<>();
    public static ArrayList<address_model> address_array = new ArrayList<>();
    /**
     * Country, state and area entries all use area_model, each with its own parent_id and is_state
     * values.
     */
    public static ArrayList<area_model> country_array = new ArrayList<>();
    public static ArrayList<area_model> state_array = new ArrayList<>();
    public static ArrayList<area_model> area_array = new ArrayList<>();
    /**
     * These String lists are separate from the model lists above, so any index shared between a
     * show list and its model list holds only while both are filled in the same order.
     */
    public static ArrayList<String> country_show_array = new ArrayList<>();
    public static ArrayList<String> state_show_array = new ArrayList<>();
    public static ArrayList<String> area_show_array = new ArrayList<>();
    public static ArrayList<String> gallery = new ArrayList<>();
    public static ArrayList<String> search_history = new ArrayList<>();
    public static ArrayList<faq_model> faq_array = new ArrayList<>();
    public static ArrayList<String> quick_search_array = new ArrayList<>();
    public static ArrayList<my_trans_model> my_trans_list_array = new ArrayList<>();
    public static ArrayList<searchkey_model> searchkey_array = new ArrayList<>();

    public static class notif_model{
        public int id = 0;
        public String title = "";
        public String message = "";
        public String image = "";
        public String created = "";
    }

    public static class news_model {
        public int id = 0;
        public String image = "";
        public String title = "";
        public String comment = "";
    }


    public static class faq_model {
        public String title = "";
        public String description = "";
    }

    public static class my_trans_model {
        public String payment_id = "";
        public String presult = "";
        public String amount = "";
        public String tranid = "";
        public String auth = "";
        public String ref = "";
        public String trackid = "";
        public String order_type = "";
        public String premium = "";
        public String regular = "";
        public String is_paid = "";
        public String date = "";
    }

    /**
     * select is a mutable per-item flag, so toggling it changes the shared instance held in
     * filter_array.
     */
    public static class filter_model {
        public int id = 0;
        public String title = "";
        public String image = "";
        public boolean select = false;
    }

    public static class orderlis_model {
        public int id = 0;
        public String order_id = "";
        public String name = "";
        public String mobile = "";
        public String order_status = "";
        public String total_amount = "";
        public String is_paid = "";
        public String pay_mode = "";
        public String created_at = "";
    }

    /**
     * read_cart fills these fields: code gets the server's cart row id as text, id the product id,
     * count the quantity, price the unit price and total_price the row subtotal. total_price is
     * read from the server, not computed here.
     */
    public static class cart_model {
        public int id = 0;
        public String code = "";
        public String title = "";
        public String details_en = "";
        public String details_ar = "";
        public String image = "";
        public int count = 0;
        public double price = 0;
        public double total_price = 0;
    }

    /**
     * street, avenue, house, floor and title default to "0" instead of an empty string, so an
     * unset value displays as 0.
     */
    public static class address_model {
        public int id = 0;
        public int country_id = 0;
        public int state_id = 0;
        public int area_id = 0;
        public String country_name = "";
        public String state_name = "";
        public String area_name = "";
        public String block = "";
        public String street = "0";
        public String avenue = "0";
        public String house = "0";
        public String floor = "0";
        public String title = "0";
        public int is_default = 0;
    }

    /**
     * delivery_fee is a double, while updated_at defaults to "0" and created_at to an empty
     * string.
     */
    public static class area_model {
        public int id = 0;
        public int parent_id = 0;
        public int is_state = 0;
        public int display_order = 0;
        public String name_en = "";
        public String name_ar = "";
        public double delivery_fee = 0;
        public String created_at = "";
        public String updated_at = "0";
        public int is_active = 0;
    }

    /**
     * search_child_id and search_child_name are separate lists, so pairing a child id with its
     * name relies on both being filled in the same order.
     */
    public static class searchkey_model {
        public String search_id = "";
        public String search_name = "";
        public ArrayList<String> search_child_id = new ArrayList<>();
        public ArrayList<String> search_child_name = new ArrayList<>();
        public String product_id = "";
        public String category_id = "";
        public boolean select = false;
        public String selected_id = "";
        public String selected_name = "";
    }


    // Vendor

    public static ArrayList<vendors_model> vendors_Array = new ArrayList<>();
    public static int selected_vendor_status;

    /**
     * Each instance creates its own games_cat and latest_item lists, so vendors never share nested
     * item lists.
     */
    public static class vendors_model {
        public int id = 0;
        public int vendor_position = 0;
        public String name = "";
        public String image = "";
        public String listing_image = "";
        public String header_image = "";
        public String bio = "";
        public int is_online = 0;
        public int is_new_active = 0;
        public int is_bio_active = 0;
        public int is_offer_active = 0;
        public int is_special_order = 0;
        public int is_delivery_active = 0;
        public String standard_delivery = "";
        public String express_delivery = "";
        public String address = "";
        public ArrayList<product_cat_model> games_cat = new ArrayList<>();
        public ArrayList<popular_game_model> latest_item = new ArrayList<>();
    }
}

package com.cyvorix.pos.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyvorix.pos.models.Cart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores the whole cart as one JSON array under a single key in the app's private preferences, and
 * every change rewrites the full list.
 */
public class CartSharedPreference {

    public static final String CART = "cart_items";

    //method to save new cart objects to the memory
    public void saveCarts(Context context, List<Cart> carts) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(carts);
        editor.putString(CART, json);
        // commit() blocks until the write finishes, so a following getCartItems reads the new
        // list.
        editor.commit();
    }

    //add new cart items to the cart after checking they exist no need to enumerate
    public void addCartItem (Context context, Cart cart){
        //check for existing on memory and return them if they are available
        List<Cart> carts = getCartItems(context);
        // A missing key means nothing was saved yet, so start from an empty cart.
        if (carts == null){
            carts = new ArrayList<>();
        }

        // Items are matched by id only; if the id is already present, the stored cart is left
        // unchanged.
        boolean contains = false;
        ArrayList<Cart> cartArrayList = getCartItems(context);
        if (cartArrayList != null){
            try {
                for (int x = 0; x < cartArrayList.size(); x++) {
                    if (cartArrayList.get(x).getId().equals(cart.getId())) {
                        //the product is already in the cart
                        contains =true;
                    }
                }
            } catch (Exception ex){
                Log.d("Error", String.valueOf(ex));
            }
        }

        if (!contains){
            carts.add(cart);
            saveCarts(context, carts);
        }
    }

    //edit added cart items: replace the stored item with the same id by the given one
    public void editCartItem (Context context, Cart cart){
        //check for existing on memory and return them if they are available
        List<Cart> carts = getCartItems(context);
        if (carts == null){
            carts = new ArrayList<>();
        }

        ArrayList<Cart> cartArrayList = getCartItems(context);
        if (cartArrayList != null){
            try {
                for (int x = 0; x < cartArrayList.size(); x++) {
                    // A matching serial only shows a warning; the item is still saved below.
                    if (cartArrayList.get(x).getSerial_no() != null && cartArrayList.get(x).getSerial_no().equalsIgnoreCase(cart.getSerial_no())){
                        Toast.makeText(context, "Serial exists", Toast.LENGTH_SHORT).show();
                    }
                    if (cartArrayList.get(x).getId().equals(cart.getId())) {
                        //the product is already in the cart, drop the old entry
                        carts.remove(x);
                    }
                }
            } catch (Exception ex){
                Log.d("Error", String.valueOf(ex));
            }
        }

        // The edited item is appended, so it moves to the end of the list.
        carts.add(cart);
        saveCarts(context, carts);
    }

    //remove a cart item
    public void removeCartItem (Context context, Cart cart, int position){
        ArrayList<Cart> carts = getCartItems(context);
        if (carts != null){
            // position is an index into the stored order; an index outside the list throws.
            carts.remove(position);
            saveCarts(context, carts);
        }
    }

    //get the cart items
    public ArrayList<Cart> getCartItems (Context context){
        //check if the cart items are available in the shared pref. and if available, get them
        SharedPreferences sharedPreferences = context.getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Returns null, not an empty list, when nothing was ever saved, so callers must check for
        // it.
        if (sharedPreferences.contains(CART)) {
            String json = sharedPreferences.getString(CART, null);
            Gson gson = new Gson();
            Cart[] carts = gson.fromJson(json, Cart[].class);
            List<Cart> cartList = Arrays.asList(carts);
            // Copied into an ArrayList because Arrays.asList gives a fixed-size view that cannot
            // grow or shrink.
            return new ArrayList<Cart>(cartList);
        } else {
            return null;
        }
    }

    //remove all the cart items
    public void removeAllItems(Context context){
        // Writes an empty JSON array instead of removing the key, so later reads return an empty
        // list rather than null; does nothing if no cart was saved.
        ArrayList<Cart> carts = getCartItems(context);
        if (carts != null){
            SharedPreferences sharedPreferences = context.getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            carts.clear();
            Gson gson = new Gson();
            String json = gson.toJson(carts);
            editor.putString(CART, json);
            editor.commit();
        }
    }
}

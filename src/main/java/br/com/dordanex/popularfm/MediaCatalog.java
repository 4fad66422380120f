/*
 * Holds a fixed table of image, title and description for each player window, read by index. It
 * also decodes an entry's drawable resource id into a Bitmap for display.
 */
package br.com.dordanex.popularfm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * What the playback notification shows for each window of the player: the live station only.
 */
public final class MediaCatalog {

    static final class Item {
        final int image;
        final String title;
        final String description;

        Item(int image, String title, String description) {
            this.image = image;
            this.title = title;
            this.description = description;
        }
    }

    /**
     * MeuServico2Test checks the foreground notification's title and text against items[0].
     */
    static final Item[] items = {
            new Item(R.drawable.notificacao, "Rádio Online", "Ao vivo"),
    };

    /**
     * Decodes the resource on every call; nothing is cached here.
     */
    static Bitmap getBitmap(Context context, int image) {
        return BitmapFactory.decodeResource(context.getResources(), image);
    }
}

/*
 * Addition variant of the Carpma game, changing only the sign and operation and inheriting the
 * question filter.
 */
package com.cyroza.ilkdersmatematik;

public class Toplama extends Carpma {
    @Override
    protected String isaret() {
        return "+";
    }

    @Override
    protected int islem(int sayi1, int sayi2) {
        return sayi1 + sayi2;
    }
}

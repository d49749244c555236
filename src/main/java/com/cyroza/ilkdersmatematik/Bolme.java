/*
 * Division variant of the Carpma game: it swaps in the ÷ sign and Java integer division, and
 * narrows which number pairs may be asked.
 */
package com.cyroza.ilkdersmatematik;

public class Bolme extends Carpma {
    @Override
    protected String isaret() {
        return "÷";
    }

    @Override
    protected int islem(int sayi1, int sayi2) {
        return sayi1 / sayi2;
    }

    // Sıfıra bölünmez, sonuç hep tam sayıdır
    @Override
    protected boolean sorulabilir(int sayi1, int sayi2) {
        return sayi2 != 0 && sayi1 % sayi2 == 0;
    }
}

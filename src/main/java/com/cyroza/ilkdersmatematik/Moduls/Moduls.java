/*
 * Plain holder for four integer answer values, each with its own getter and setter; fields start
 * at zero, and the class adds no checks or links between them.
 */
package com.cyroza.ilkdersmatematik.Moduls;

public class Moduls {
    private int cevap1, cevap2, cevap3, cevap4;

    public int getCevap1() {
        return cevap1;
    }

    public void setCevap1(int cevap1) {
        this.cevap1 = cevap1;
    }

    public int getCevap2() {
        return cevap2;
    }

    public void setCevap2(int cevap2) {
        this.cevap2 = cevap2;
    }

    public int getCevap3() {
        return cevap3;
    }

    public void setCevap3(int cevap3) {
        this.cevap3 = cevap3;
    }

    public int getCevap4() {
        return cevap4;
    }

    public void setCevap4(int cevap4) {
        this.cevap4 = cevap4;
    }
}

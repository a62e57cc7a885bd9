/*
 * Groups int constants into nested classes, one class per group, and in Styleable keeps int arrays
 * that reuse several of the Attr values, each array followed by index constants for its positions.
 * Each nested class has a private constructor, so the groups are only ever read through their
 * static fields. The int fields are compile-time constants, so Java copies their values into every
 * class that reads them, and a changed value reaches such a class only once it is recompiled. In
 * most groups the values rise in declaration order.
 */
package res;

public final class R2 {

  /**
   * Twenty-one values. Styleable's arrays a, e, h and p repeat several of them exactly, so a value
   * changed here and not in the matching array entry leaves the two out of step.
   */
  public static final class Attr {
    public static final int a = 0x7f040027;

    public static final int b = 0x7f04006c;

    public static final int c = 0x7f040089;

    public static final int d = 0x7f04008b;

    public static final int e = 0x7f04008c;

    public static final int f = 0x7f04008d;

    public static final int g = 0x7f04008e;

    public static final int h = 0x7f04008f;

    public static final int i = 0x7f040090;

    public static final int j = 0x7f040091;

    public static final int k = 0x7f040092;

    public static final int l = 0x7f040093;

    public static final int m = 0x7f0400a7;

    public static final int n = 0x7f0400c1;

    public static final int o = 0x7f0400c2;

    public static final int p = 0x7f0400c3;

    public static final int q = 0x7f0400ed;

    public static final int r = 0x7f0400f6;

    public static final int s = 0x7f0400f7;

    public static final int t = 0x7f04014f;

    public static final int u = 0x7f040183;

    private Attr() {
    }
  }

  /**
   * Values rise in order: a, b and c are consecutive, gaps come before d, e and f, and g follows f
   * directly.
   */
  public static final class Color2 {
    public static final int a = 0x7f060081;

    public static final int b = 0x7f060082;

    public static final int c = 0x7f060083;

    public static final int d = 0x7f060089;

    public static final int e = 0x7f060091;

    public static final int f = 0x7f0600a7;

    public static final int g = 0x7f0600a8;

    private Color2() {
    }
  }

  /**
   * Two consecutive runs: a through g, then h through z, with each field one above the one before
   * it inside a run.
   */
  public static final class Dimen {
    public static final int a = 0x7f07004b;

    public static final int b = 0x7f07004c;

    public static final int c = 0x7f07004d;

    public static final int d = 0x7f07004e;

    public static final int e = 0x7f07004f;

    public static final int f = 0x7f070050;

    public static final int g = 0x7f070051;

    public static final int h = 0x7f07006f;

    public static final int i = 0x7f070070;

    public static final int j = 0x7f070071;

    public static final int k = 0x7f070072;

    public static final int l = 0x7f070073;

    public static final int m = 0x7f070074;

    public static final int n = 0x7f070075;

    public static final int o = 0x7f070076;

    public static final int p = 0x7f070077;

    public static final int q = 0x7f070078;

    public static final int r = 0x7f070079;

    public static final int s = 0x7f07007a;

    public static final int t = 0x7f07007b;

    public static final int u = 0x7f07007c;

    public static final int v = 0x7f07007d;

    public static final int w = 0x7f07007e;

    public static final int x = 0x7f07007f;

    public static final int y = 0x7f070080;

    public static final int z = 0x7f070081;

    private Dimen() {
    }
  }

  /**
   * a through l form one unbroken run of twelve consecutive values.
   */
  public static final class Drawable2 {
    public static final int a = 0x7f080160;

    public static final int b = 0x7f080161;

    public static final int c = 0x7f080162;

    public static final int d = 0x7f080163;

    public static final int e = 0x7f080164;

    public static final int f = 0x7f080165;

    public static final int g = 0x7f080166;

    public static final int h = 0x7f080167;

    public static final int i = 0x7f080168;

    public static final int j = 0x7f080169;

    public static final int k = 0x7f08016a;

    public static final int l = 0x7f08016b;

    private Drawable2() {
    }
  }

  /**
   * The uppercase fields are declared first but hold the larger values. Lowercase a starts lowest
   * and z is highest among them, and A continues directly after z, so sorting by value gives a
   * through z, then A through N.
   */
  public static final class Id {
    public static final int A = 0x7f090189;

    public static final int B = 0x7f0901b0;

    public static final int C = 0x7f0901b1;

    public static final int D = 0x7f0901b2;

    public static final int E = 0x7f09020a;

    public static final int F = 0x7f09020b;

    public static final int G = 0x7f09021e;

    public static final int H = 0x7f09021f;

    public static final int I = 0x7f090220;

    public static final int J = 0x7f090221;

    public static final int K = 0x7f090222;

    public static final int L = 0x7f090226;

    public static final int M = 0x7f090227;

    public static final int N = 0x7f09022d;

    public static final int a = 0x7f09002a;

    public static final int b = 0x7f090032;

    public static final int c = 0x7f090034;

    public static final int d = 0x7f090035;

    public static final int e = 0x7f09003b;

    public static final int f = 0x7f09003c;

    public static final int g = 0x7f090042;

    public static final int h = 0x7f090046;

    public static final int i = 0x7f090048;

    public static final int j = 0x7f090092;

    public static final int k = 0x7f09009a;

    public static final int l = 0x7f0900c5;

    public static final int m = 0x7f0900c6;

    public static final int n = 0x7f0900df;

    public static final int o = 0x7f0900f5;

    public static final int p = 0x7f0900f6;

    public static final int q = 0x7f0900fc;

    public static final int r = 0x7f0900fe;

    public static final int s = 0x7f090135;

    public static final int t = 0x7f090137;

    public static final int u = 0x7f090138;

    public static final int v = 0x7f09017d;

    public static final int w = 0x7f090185;

    public static final int x = 0x7f090186;

    public static final int y = 0x7f090187;

    public static final int z = 0x7f090188;

    private Id() {
    }
  }

  public static final class IntegerRes {
    public static final int a = 0x7f0a0002;

    public static final int b = 0x7f0a0005;

    private IntegerRes() {
    }
  }

  /**
   * Fifteen consecutive values, a through o.
   */
  public static final class Layout2 {
    public static final int a = 0x7f0b007c;

    public static final int b = 0x7f0b007d;

    public static final int c = 0x7f0b007e;

    public static final int d = 0x7f0b007f;

    public static final int e = 0x7f0b0080;

    public static final int f = 0x7f0b0081;

    public static final int g = 0x7f0b0082;

    public static final int h = 0x7f0b0083;

    public static final int i = 0x7f0b0084;

    public static final int j = 0x7f0b0085;

    public static final int k = 0x7f0b0086;

    public static final int l = 0x7f0b0087;

    public static final int m = 0x7f0b0088;

    public static final int n = 0x7f0b0089;

    public static final int o = 0x7f0b008a;

    private Layout2() {
    }
  }

  public static final class StringRes {
    public static final int a = 0x7f0f0062;

    private StringRes() {
    }
  }

  /**
   * Two consecutive runs: a through j, then k through m.
   */
  public static final class Style {
    public static final int a = 0x7f100107;

    public static final int b = 0x7f100108;

    public static final int c = 0x7f100109;

    public static final int d = 0x7f10010a;

    public static final int e = 0x7f10010b;

    public static final int f = 0x7f10010c;

    public static final int g = 0x7f10010d;

    public static final int h = 0x7f10010e;

    public static final int i = 0x7f10010f;

    public static final int j = 0x7f100110;

    public static final int k = 0x7f10017f;

    public static final int l = 0x7f100180;

    public static final int m = 0x7f100181;

    private Style() {
    }
  }

  /**
   * The int constants after each array count up from zero, and for arrays a, e, h, p and U they
   * match that array's positions one to one. Reading arr[idx] needs idx below arr.length. The
   * arrays are static final, but their elements can still be written, and any write is seen by
   * every reader.
   */
  public static final class Styleable {
    /**
     * The last entry equals Attr.a, and the first entry also opens array U. The indices b, c and d
     * (0, 1, 2) read it, for example a[d] is a[2], the Attr.a value.
     */
    public static final int[] a = {
        0x010101a5, 0x0101031f, 0x7f040027
    };

    public static final int b = 0;

    public static final int c = 1;

    public static final int d = 2;

    /**
     * Holds Attr.m and then Attr.t; f (0) selects the first and g (1) the second.
     */
    public static final int[] e = {
        0x7f0400a7, 0x7f04014f
    };

    public static final int f = 0;

    public static final int g = 1;

    /**
     * The first entry is followed by the values of Attr.n, o, p, q, r and s. Indices i through o
     * (0 to 6) cover all seven, for example h[m] is h[4], the Attr.q value.
     */
    public static final int[] h = {
        0x010100b3, 0x7f0400c1, 0x7f0400c2, 0x7f0400c3, 0x7f0400ed, 0x7f0400f6, 0x7f0400f7
    };

    public static final int i = 0;

    public static final int j = 1;

    public static final int k = 2;

    public static final int l = 3;

    public static final int m = 4;

    public static final int n = 5;

    public static final int o = 6;

    /**
     * Equals Attr.d through Attr.i in order, six consecutive values. q through v (0 to 5) index
     * it, for example p[s] is p[2], the Attr.f value.
     */
    public static final int[] p = {
        0x7f04008b, 0x7f04008c, 0x7f04008d, 0x7f04008e, 0x7f04008f, 0x7f040090
    };

    public static final int q = 0;

    public static final int r = 1;

    public static final int s = 2;

    public static final int t = 3;

    public static final int u = 4;

    public static final int v = 5;

    public static final int[] w = {};

    public static final int x = 0;

    public static final int y = 1;

    public static final int z = 2;

    public static final int A = 3;

    public static final int B = 4;

    public static final int C = 5;

    public static final int D = 6;

    public static final int E = 7;

    public static final int F = 8;

    public static final int G = 9;

    public static final int[] H = {};

    public static final int I = 0;

    public static final int J = 1;

    public static final int K = 2;

    public static final int L = 3;

    public static final int M = 4;

    public static final int N = 5;

    public static final int O = 6;

    public static final int P = 7;

    public static final int Q = 8;

    public static final int R = 9;

    public static final int S = 10;

    public static final int T = 11;

    /**
     * Two entries, the first shared with array a; V (0) and W (1) index them.
     */
    public static final int[] U = {
        0x010101a5, 0x01010514
    };

    public static final int V = 0;

    public static final int W = 1;

    private Styleable() {
    }
  }
}

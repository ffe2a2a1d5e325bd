/*
 * Fixed-point arithmetic on plain ints with 12 fractional bits, so 4096 stands for 1.0. toFixed
 * and fixedToInt convert to and from whole numbers. fixedMul and fixedDiv take a shortcut when one
 * operand is whole; otherwise they work on magnitudes, scale the operands down as they grow so
 * that 32-bit intermediates stay in range at the cost of low bits, and reapply the sign at the
 * end.
 */
package unnamed;

public abstract class FixedMath {
    private FixedMath() {
    }
    
    private static final int[] sinTable = {
        0, 71, 142, 214, 285, 357, 428, 499, 570, 641, 711, 781, 851, 921, 990, 1060, 
        1128, 1197, 1265, 1333, 1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985, 
        2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577, 2632, 2686, 2740, 2793, 
        2845, 2896, 2946, 2995, 3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 
        3473, 3510, 3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823, 3849, 3872, 
        3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020, 4033, 4045, 4056, 4065, 4073, 4080, 
        4086, 4090, 4093, 4095, 4096
    };


    
    public static int toFixed(int i) {
        return i << 12;
    }
    
    /**
     * Rounds half away from zero: 6144 (1.5) becomes 8192 >> 12 = 2, and -6144 becomes -4097 >> 12
     * = -2.
     */
    public static int fixedToInt(int f) {
        if (f >= 0)
            f += 2048;
        else
            f += 2047;
        
        return f >> 12;
    }
    
    /**
     * Without a shift, 1.5 / 0.5 is (6144 << 12) / 2048 = 12288, which is 3.0. Larger dividends
     * raise shift, and then both operands get 2^shift added before the dividend is shifted up by
     * 12 - shift and the divisor down by shift.
     */
    public static int fixedDiv(int f1, int f2) {
        int r;
        int shift;
        int summand;
        int sign;
        
        if (f2 == 4096) return f1;
        
        if ((f2 & 0x0fff) == 0)
            return f1 / (f2 >> 12);
        
        if (f1 < 0) {
            f1 = -f1;
            sign = 0x1;
        } else {
            sign = 0x0;
        }
        
        if (f2 < 0) {
            f2 = -f2;
            if (sign == 0x1) {
                sign = 0x0;
            } else {
                sign = 0x1;
            }
        }
        
        shift = 0;
        if (f1 > 413695) shift = 3;
        if (f1 > 4100095) shift = 4;
        if (f1 > 8257535) shift = 6;
        if (f1 > 32833535) shift = 8;
        if (f1 > 132120575) shift = 10;
        
        if (shift > 0) {
            summand = 2 << (shift - 1);
            f1 += summand;
            f2 += summand;
        }
        
        r = ((f1 << (12 - shift)) / (f2 >> shift));
        if (sign == 0x1)
            return -r;
        else
            return r;
    }
    
    public static int fixedMul(int f1, int f2) {
        int r;
        int shift;
        int sign;
        
        if ((f1 & 0x0fff) == 0)
            return (f1 >> 12) * f2;
        else if ((f2 & 0x0fff) == 0)
            return f1 * (f2 >> 12);
        
        if ((f1 < 0 && f2 > 0) |
                (f1 > 0 && f2 < 0)) {
            sign = 0x1;
        } else {
            sign = 0x0;
        }
        
        if (f1 < 0) f1 = -f1;
        if (f2 < 0) f2 = -f2;
        
        shift = 0;
        if ((f1 > 413695) | (f2 > 413695)) shift += 2;
        if ((f1 > 4100095) | (f2 > 4100095)) shift += 2;
        if ((f1 > 41025535) | (f2 > 41025535)) shift += 2;
        if (shift > 0) {
            int summand = 2 << (shift - 1);
            f1 += summand;
            f2 += summand;
        }
        
        // Sums four partial products of the integer and fraction parts; for 1.5 * 1.5 the terms
        // are 4096 + 1024 + 2048 + 2048 = 9216, which is 2.25.
        r = (((f1 >> 12) * (f2 >> 12)) << 12) +
                (((f1 & 0x0fff) * (f2 & 0x0fff)) >> 12) +
                (((((f1 & 0xfffff000) >> shift) * ((f2 & 0x0fff) >> shift)) >> (12 - (shift << 1)))) +
                (((((f1 & 0x0fff) >> shift) * ((f2 & 0xfffff000) >> shift)) >> (12 - (shift << 1))));
        
        // Both magnitudes are positive here, so a negative sum means the int wrapped.
        if (r < 0) throw new ArithmeticException("Overflow");
        if (sign == 0x1)
            return -r;
        else
            return r;
    }
    
    public static int fixedSub(int a, int b) {
        return a - b;
    }
}

package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Calculate square root for a BigDecimal
 */
public class BigSquareRoot {

    /*
     * Divisor used for halving in the Newton iteration
     */
    private static final BigDecimal TWO = BigDecimal.valueOf(2);

    /** 
     * Calculate the square root for a BigDecimal by applying the Newton's 
     * formula to the initial approximation(Xn+1 = (Xn+(N/Xn))/2) followed by 
     * round function to specific precision. It should converge to square root 
     * from an initial approximation.Input accepts BigDecimal values, performs 
     * the operation and returns the BigDecimal number
     */
    public static BigDecimal bigdecimalSqrt(BigDecimal value, MathContext mathcontext){
    	
        // the square root of zero is zero; the iteration would divide by zero
        if(value.signum() == 0){
            return value;
        }

        //N, N/Xn, Sum, /2  
        BigDecimal approximatSqrt = value.divide(TWO,mathcontext);
        BigDecimal result;
        boolean done = false;
        // Caps the loop in case rounding makes successive approximations alternate and never
        // become equal.
        int maxIterations = 200;
        int i=0;

        // Example for 16: the guess goes 8, 5, 4.1, about 4.002, and so on toward 4.
        while(!done && (i++ < maxIterations)){
            result = value.divide(approximatSqrt,mathcontext);
            result = result.add(approximatSqrt);
            result = result.divide(TWO,mathcontext);
            // equals also compares scale, so the loop stops only on an identical value with the
            // same scale.
            done = result.equals(approximatSqrt);
            approximatSqrt = result;
        }

        // The last approximation is returned even when the cap ends the loop.
        return approximatSqrt;
    }
}

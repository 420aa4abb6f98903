package app.codec;

import app.math.MathUtil;

public class NumberFormatter {

	double mantissa,intPart,scale;
	boolean negativeExponent;
	TextBuffer exponentDigits,mantissaDigits,fractionDigits;
	int exponent;
	boolean negative;

	{
		fractionDigits=new TextBuffer();
		mantissaDigits=new TextBuffer();
		exponentDigits=new TextBuffer();
	}
	public void append(TextBuffer b,CharToken separator) {
		if(negative) b.append('-');
		if(mantissaDigits.m_nLength==0) b.append('0');
		else b.append(mantissaDigits);
		if(fractionDigits.m_nLength!=0) {
			b.append(separator);
			b.append(fractionDigits);
		}
		if(exponentDigits.m_nLength!=0) {
			b.append('E');
			b.append(negativeExponent?'-':'+');
			// The exponent has at least two digits; for example, 5 is written E+05.
			if(exponentDigits.m_nLength==1) b.append('0');
			b.append(exponentDigits);
		}
	}
	/**
	* Converts the double to text digits and appends them.
	* @param d the double to be converted.
	* @param dig the number of significant digits.
	* @param b the buffer to append to.
	* @param separator the decimal separator.
	*/
	public void appendDoubleToBuf(double d,int dig,TextBuffer b,CharToken separator) {
		doubleToDigits(d,dig,21,true,0);
		append(b,separator);
	}
	/**
	* Converts the double to text digits with 15 significant digits and appends them.
	* @param d the double to be converted.
	* @param b the buffer to append to.
	* @param separator the decimal separator.
	*/
	public void appendDoubleToBuf(double d,TextBuffer b,CharToken separator) {
		doubleToDigits(d,15,21,true,0);
		append(b,separator);
	}
	/**
	* Convert a double to its text representation, with set number of precision.
	* @param d the number to convert.
	* @param dig the number of fractional digits if maxDigits is negative, otherwise the number of significant digits.
	* @param maxDigits the digit position beyond which power-of-ten notation is used; 0 always uses it, a negative value never does.
	* @param trailingZeroes whether trailing zeros of the fraction are removed.
	* @param minPrecision the number of mantissa digits before the separator in power-of-ten notation.
	*/
	public void doubleToDigits(double d,int dig,int maxDigits,boolean trailingZeroes,int minPrecision) {
		exponent=0;
		negativeExponent=false;
		mantissaDigits.clear();
		fractionDigits.clear();
		exponentDigits.clear();
		boolean decimalFormat=maxDigits<0;
		// A negative zero is not treated as negative; -0.0<-0.0 is false.
		if(negative=(d<-0.0)) d=-d;
		if(d<=0.0) ;
		else {
			// Infinity is clamped to the largest double.
			if(d>=Double.POSITIVE_INFINITY) d=Double.MAX_VALUE;
			double scaled;
			if(decimalFormat&&(scaled=MathUtil.pow10(d,dig))<1.0e+15) exponent=-dig;
			else {
				// Too large for the requested decimals: use 15 significant digits.
				if(decimalFormat) dig=15;
				// Scales d so it has dig digits before the point, and records that scale in the
				// exponent.
				int shift=dig-MathUtil.firstDigit(d);
				exponent-=shift;
				// The scale is done in two steps so a single power of ten never goes past 1e308
				// and overflows.
				if(shift>308) {
					d=MathUtil.pow10(d,shift-308);
					shift=308;
				}
				scaled=MathUtil.pow10(d,shift);
			}
			
			// Rounds to 15 significant digits, so float noise such as 0.30000000000000004 does not
			// show up.
			int roundShift=14-(int)MathUtil.log10(scaled);
			double rounded=MathUtil.pow10(scaled,roundShift);
			rounded+=0.5;
			
			rounded=MathUtil.pow10((long)rounded,-roundShift);
			long digits=(long)(rounded+0.5);
			mantissaDigits.append(digits);
		}
		switch (mantissaDigits.m_nLength) {
			case 0:
				negative=false;
				if(!decimalFormat) mantissaDigits.append('0');
				break;
			case 1:
				// In decimal format, a value that rounds to zero prints no digits and loses its
				// minus sign.
				if(decimalFormat&&mantissaDigits.m_chars[0]=='0') {
					mantissaDigits.m_nLength=0;
					negative=false;
				}
				break;
			}
		boolean scientific=maxDigits==0;
		if(!scientific&&maxDigits>0) {
			int lead=mantissaDigits.m_nLength-1+exponent;
			// For example, with maxDigits 21, a leading digit at 10^21 or beyond, or at 10^-20 or
			// below, switches to power-of-ten notation.
			scientific=lead>=maxDigits||lead<=-(maxDigits-1);
		}
		if(!scientific) {
			if(exponent>0) mantissaDigits.repeatChar('0',exponent);
			else if(exponent<0) {
				int c=-exponent,l=c;
				if(l>mantissaDigits.m_nLength) l=mantissaDigits.m_nLength;
				// The last -exponent digits move into the fraction; if there are fewer digits than
				// that, the fraction is padded with leading zeros.
				fractionDigits.cut(mantissaDigits, mantissaDigits.m_nLength-l,0,l);
				if(l<c) fractionDigits.repeatChar('0', 0, c-l);
			}
			exponent=0;
		} else {
			// Trailing zeros of the mantissa move into the exponent.
			while(mantissaDigits.m_nLength>1) {
				if(mantissaDigits.m_chars[mantissaDigits.m_nLength-1]!='0') break;
				--mantissaDigits.m_nLength;
				++exponent;
			}
			if(minPrecision<1) minPrecision=1;
			if(mantissaDigits.m_nLength>minPrecision) {
				exponent+=mantissaDigits.m_nLength-minPrecision;
				fractionDigits.cut(mantissaDigits, minPrecision,0,mantissaDigits.m_nLength-minPrecision);
			}
			negativeExponent=exponent<0;
			if(negativeExponent) exponent=-exponent;
			exponentDigits.append(exponent);
			if(fractionDigits.m_nLength>dig)
				fractionDigits.m_nLength=dig;
		}
		if(trailingZeroes) {
			while(fractionDigits.m_nLength>0) {
				if(fractionDigits.m_chars[fractionDigits.m_nLength-1]!='0') break;
				--fractionDigits.m_nLength;
			}
		}
	}
	/**
	* Splits the value into a numerator and denominator, optionally taking out the whole part first.
	*/
	void splitFraction(double value,int flags,int decimalPrecision,int numeratorPrecision) {
		boolean fixedDenominator=numeratorPrecision!=0;
		intPart=0.0;
		scale=fixedDenominator?numeratorPrecision:1.0;
		if(negative=(value<0.0)) value=-value;
		double maxDenominator=fixedDenominator?scale:MathUtil.pow10(decimalPrecision);
		// This is half of 1/(maxDenominator-1), so a value that close to the next whole number
		// rounds up to it.
		double adjustedBy1=(-(maxDenominator-2.0)/(maxDenominator-1.0)+1.0)/2.0;
		double whole=MathUtil.floor(value+adjustedBy1);
		if(value<whole) value=whole;
		double rest=value-whole;
		if(flags!=0) {
			value=rest;
			intPart=whole;
		}
		// Without a whole part value is still the whole number, so the numerator takes it in.
		if(fixedDenominator) mantissa=MathUtil.floor(scale*value+0.5);
		else {
			if(rest!=0.0) {
				double bestDiff=Double.MAX_VALUE;
				// The search starts just below 1/rest; smaller denominators cannot come close to
				// the fraction.
				double denominator=MathUtil.floor(1.0/rest)-1.0;
				if(denominator<1.0) denominator=1.0;
				// Search for the denominator that best approximates the fraction.
				for(;denominator<maxDenominator;denominator+=1.0) {
					double abs=Math.abs(MathUtil.floor(rest*denominator+0.5)/denominator-rest);
					if(abs>=bestDiff) continue;
				  scale=denominator;
				  bestDiff=abs;
				  if(bestDiff<1.0E-14) break;
				}
			}
			mantissa=MathUtil.floor(value*scale+0.5);
		}
		// A zero numerator is given denominator 1.
		if(mantissa==0.0) scale=1.0;
	}
	
}

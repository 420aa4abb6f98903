package app.codec;

import com.mirafen.CellException;

import java.util.Locale;

/**
 * This interface describes the supported number formats.
 */
public interface NumberFormats extends PropertyOwner {

	/**
	 * The counter is static and shared by every EProperty, so positions follow creation order
	 * across all instances.
	 */
	final class EProperty extends PropertyOwner.EProperty {

		private static int positionCounter;

		public int getNextPosition() {
			return	positionCounter++;
		}
	}

	/**
	 * Created in this order, which fixes their relative positions.
	 */
	EProperty eFormat			= new EProperty();
	EProperty eType					= new EProperty();

	// format type categories

	final class EFormat	extends	ShortCode {
		public EFormat(short i) {
			super(i);
		}
	}

	/**
	 * Explicit codes 0 to 11. Stored or compared values depend on these numbers, so they must not
	 * be reordered.
	 */
	EFormat eGeneral				= new EFormat((short) 0);
	EFormat eNumber					= new EFormat((short) 1);
	EFormat eCurrency				= new EFormat((short) 2);
	EFormat eDate					= new EFormat((short) 3);
	EFormat eTime					= new EFormat((short) 4);
	EFormat ePercentage				= new EFormat((short) 5);
	EFormat eFraction				= new EFormat((short) 6);
	EFormat eScientific				= new EFormat((short) 7);
	EFormat eText					= new EFormat((short) 8);
	EFormat eAccounting				= new EFormat((short) 9);
	EFormat eSpecial				= new EFormat((short) 10);
	EFormat eCustom					= new EFormat((short) 11);

	/**
	 * Created without explicit codes, so identity is by instance.
	 */
	final class ENegative 			extends	ShortCode {}

	ENegative eNegativeMinus		= new ENegative();
	ENegative eNegativeRed			= new ENegative();
	ENegative eNegativeParentheses	= new ENegative();
	ENegative eNegativeRedParentheses		= new ENegative();

	/**
	 * Created without explicit codes, like ENegative.
	 */
	final class EFraction extends ShortCode {}

	EFraction eFractionOneDigit			= new EFraction();
	EFraction eFractionTwoDigits			= new EFraction();
	EFraction eFractionThreeDigits		= new EFraction();
	EFraction eFractionHalves				= new EFraction();
	EFraction eFractionQuarters			= new EFraction();
	EFraction eFractionEighths			= new EFraction();
	EFraction eFractionSixteenths			= new EFraction();
	EFraction eFractionTenths				= new EFraction();
	EFraction eFractionHundredths			= new EFraction();

	/**
	 * Number of decimal places in the current format.
	 */
	int getDecimalPlaces();

	/**
	* Determine the format type of the current cell range value.
	*
	* @return the format type.
	*/
	EFormat getFormatType() throws CellException;

	/**
	* Retrieves the custom format string of the current cell range.
	*
	* @return a string containing the user defined format string.
	* @see #getCustomFormatLocal
	*/
	String getCustomFormat();

	/**
	* Retrieves the custom format string of the current cell range.
	*
	* @return a string containing the user defined format string.
	* @see #setCustomFormatLocal
	*/

	String getCustomFormatLocal();

	/**
	 * Code of the current preset date format.
	 */
	int getPresetDateFormat();

	/**
	 * The overload with iDuration selects samples for a duration variant.
	 */
	String [] getPresetDateFormatSamples();

	String [] getPresetDateFormatSamples(int iDuration);

	int getPresetTimeFormat();

	String [] getPresetTimeFormatSamples();

	String [] getPresetTimeFormatSamples(int iDuration);

	int getPresetSpecialFormat();

	String [] getPresetSpecialFormatSamples();

	String [] getPresetSpecialFormatSamples(int iDuration);

	int getPresetLocale();

	int getPresetLocaleIndex(Locale l);

	String [] getPresetLocales();

	String [] getPresetCurrencyLocales();

	/**
	* Retrieve the negative style format for currency and fixed style formats.
	*
	* @return one of the ENegative values.
	*/
	ENegative getNegativeStyle();

	/**
	* Retrieves the fraction style of this value.
	*
	* @return one of the EFraction values.
	*/
	EFraction getFractionFormat();

	/**
	* Retrieves the sample value used to show the format.
	*
	* @return the sample value.
	*/
	CellValue getValueFormatSampleValue();

	/**
	* Sets the sample value used to show the format.
	*
	* @param value	the sample value.
	*/
	void setValueFormatSampleValue(CellValue value);

	/*******************************************************************
	* Set the current cell range value to use a fixed number format.
	*
	* @param decimalPlaces number of decimal places in the format
	* string.
	* @param negStyle negative style.
	* @param includeSeparators true to include separators in the format string.
	*/
	void setFixedFormat(int decimalPlaces, ENegative negStyle, boolean includeSeparators);

	/*******************************************************************
	* Set the current cell range value to use percentage formatting.
	*
	* @param decimalPlaces Number of decimal places in the format
	*		string.
	*/
	void setPercentFormat(int decimalPlaces);

	/*******************************************************************
	* Set the current cell range value to use currency formatting.
	*
	* @param decimalPlaces number of decimal places in the format
	* string.
	* @param negStyle negative style.
	*/
	void setCurrencyFormat(int decimalPlaces,
						   ENegative negStyle
							);

	/*******************************************************************
	* Set the current cell range value to use accounting formatting.
	*
	* @param decimalPlaces number of decimal places in the format
	* string.
	*/
	void setAccountingFormat(int decimalPlaces);

	/*******************************************************************
	* Set the current cell range value to use accounting formatting.
	*
	* @param decimalPlaces number of decimal places in the format
	* string.
	* @param symbolIndex index of the currency symbol.
	*/
	void setAccountingFormat(int decimalPlaces,
						   int symbolIndex
							);

	/*******************************************************************
	* Set the current cell range value to use scientific formatting.
	*
	* @param decimalPlaces number of decimal places in the format
	* string.
	*/
	void setScientificFormat(int decimalPlaces);

	/*******************************************************************
	* Set the current cell range value to use fraction formatting.
	*
	* @param fractionFormat fraction style.
	*/
	void setFractionFormat(EFraction fractionFormat);

	/*******************************************************************
	* Set the current cell range value to use a text format.
	*/
	void setTextFormat();

	/*******************************************************************
	* Set the current cell range value to use the general format.
	*/
	void setGeneralFormat();

	/**
	 * The two-argument overloads also choose a variant of the preset code.
	 */
	void setPresetDateFormat(int code);

	void setPresetDateFormat(int code, int variant);

	void setPresetTimeFormat(int code);

	void setPresetTimeFormat(int code, int variant);

	void setPresetSpecialFormat(int code);

	void setPresetSpecialFormat(int code, int variant);

	/**
	 * Overload that also picks the currency by index.
	 */
	void setCurrencyFormat(int decimal, ENegative negativeFormat, int currencyIndex);

	/**
	 * Throws CellException when the format cannot be applied; setCustomFormatLocal takes the
	 * locale-specific form.
	 */
	void setCustomFormat(String sFormat) throws CellException;

	void setCustomFormatLocal(String sFormat) throws CellException;


}

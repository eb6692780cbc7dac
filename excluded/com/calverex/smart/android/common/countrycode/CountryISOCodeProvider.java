/*
 * Resolves country ISO codes from several sources: reverse geocoding a coordinate, translating a
 * telephone country calling number through an embedded JSON table, the SIM via ThingUtil, and
 * values held by GlobalExtSettingManager. The main and registration lookups first take a stored
 * ISO code and, if it is empty, fall back to translating the stored country number with
 * getCountryISOCodeByCountryNumber. That table is parsed from its JSON text on first use and kept
 * in a static field shared by every instance and the static methods. The cache-location and
 * real-location lookups return an empty string without consulting anything.
 */
package com.calverex.smart.android.common.countrycode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.ThingUtil;
import com.calverex.smart.android.network.ThingSmartNetWork;

import java.util.List;
import java.util.Locale;

import logutil.ExceptionLogger;

public class CountryISOCodeProvider implements ICountryISOCodeProvider {

  /**
   * Lazily filled by getCountryISOCodeByCountryNumber from the JSON text below; stays null until
   * the first non-empty lookup.
   */
  private static JSONObject COUNTRY_ISO_NUMBER_MAPPER;
  /**
   * Keys are calling numbers without a leading plus, values are ISO codes, e.g. "44" maps to "GB"
   * and "1876" maps to "JM".
   */
  private static final String COUNTRY_CODE_NUMBER_WRAPPER_JSON =
      "{\"1340\": \"VI\",\"591\": \"BO\",\"592\": \"GY\",\"593\": \"EC\",\"230\": \"MU\",\"351\": \"PT\",\"231\": \"LR\",\"352\": \"LU\",\"353\": \"IE\",\"595\": \"PY\",\"232\": \"SL\",\"233\": \"GH\",\"354\": \"IS\",\"992\": \"TJ\",\"355\": \"AL\",\"234\": \"NG\",\"597\": \"SR\",\"993\": \"TM\",\"994\": \"AZ\",\"235\": \"TD\",\"356\": \"MT\",\"598\": \"UY\",\"236\": \"CF\",\"357\": \"CY\",\"995\": \"GE\",\"237\": \"CM\",\"358\": \"FI\",\"996\": \"KG\",\"359\": \"BG\",\"238\": \"CV\",\"90\": \"TR\",\"91\": \"IN\",\"998\": \"UZ\",\"92\": \"PK\",\"93\": \"AF\",\"94\": \"LK\",\"95\": \"MM\",\"98\": \"IR\",\"240\": \"GQ\",\"241\": \"GA\",\"880\": \"BD\",\"242\": \"CG\",\"1\": \"US\",\"243\": \"CD\",\"244\": \"AO\",\"1345\": \"KY\",\"886\": \"TW\",\"7\": \"RU\",\"249\": \"SD\",\"20\": \"EG\",\"1868\": \"TT\",\"27\": \"ZA\",\"370\": \"LT\",\"371\": \"LV\",\"250\": \"RW\",\"372\": \"EE\",\"251\": \"ET\",\"373\": \"MD\",\"252\": \"SO\",\"374\": \"AM\",\"253\": \"DJ\",\"375\": \"BY\",\"1876\": \"JM\",\"254\": \"KE\",\"255\": \"TZ\",\"377\": \"MC\",\"256\": \"UG\",\"257\": \"BI\",\"378\": \"SM\",\"258\": \"MZ\",\"379\": \"VA\",\"30\": \"GR\",\"31\": \"NL\",\"32\": \"BE\",\"33\": \"FR\",\"34\": \"ES\",\"36\": \"HU\",\"39\": \"IT\",\"1809\": \"DO\",\"380\": \"UA\",\"381\": \"RS\",\"260\": \"ZM\",\"261\": \"MG\",\"382\": \"ME\",\"262\": \"RE\",\"263\": \"ZW\",\"385\": \"HR\",\"264\": \"NA\",\"265\": \"MW\",\"386\": \"SI\",\"387\": \"BA\",\"420\": \"CZ\",\"266\": \"LS\",\"267\": \"BW\",\"421\": \"SK\",\"389\": \"MK\",\"268\": \"SZ\",\"269\": \"KM\",\"40\": \"RO\",\"41\": \"CH\",\"43\": \"AT\",\"44\": \"GB\",\"45\": \"DK\",\"46\": \"SE\",\"47\": \"NO\",\"48\": \"PL\",\"49\": \"DE\",\"673\": \"BN\",\"676\": \"TO\",\"679\": \"FJ\",\"51\": \"PE\",\"52\": \"MX\",\"54\": \"AR\",\"55\": \"BR\",\"56\": \"CL\",\"57\": \"CO\",\"58\": \"VE\",\"1787\": \"PR\",\"960\": \"MV\",\"961\": \"LB\",\"962\": \"JO\",\"687\": \"NCL\",\"963\": \"SY\",\"964\": \"IQ\",\"965\": \"KW\",\"966\": \"SA\",\"60\": \"MY\",\"967\": \"YE\",\"61\": \"AU\",\"968\": \"OM\",\"62\": \"ID\",\"63\": \"PH\",\"64\": \"NZ\",\"65\": \"SG\",\"66\": \"TH\",\"1284\": \"VG\",\"291\": \"ER\",\"299\": \"GL\",\"212\": \"MA\",\"850\": \"KP\",\"971\": \"AE\",\"213\": \"DZ\",\"972\": \"IL\",\"973\": \"BH\",\"852\": \"HK\",\"853\": \"MO\",\"974\": \"QA\",\"975\": \"BT\",\"216\": \"TN\",\"855\": \"KH\",\"976\": \"MN\",\"856\": \"LA\",\"218\": \"LY\",\"977\": \"NP\",\"220\": \"GM\",\"221\": \"SN\",\"222\": \"MR\",\"223\": \"ML\",\"224\": \"GN\",\"225\": \"CI\",\"501\": \"BZ\",\"226\": \"BF\",\"502\": \"GT\",\"227\": \"NE\",\"503\": \"SV\",\"228\": \"TG\",\"229\": \"BJ\",\"504\": \"HN\",\"81\": \"JP\",\"82\": \"KR\",\"505\": \"NI\",\"506\": \"CR\",\"507\": \"PA\",\"84\": \"VN\",\"86\": \"CN\",\"509\": \"HT\"}";
  private static final String TAG = "CountryISOCode";

  /**
   * Reverse-geocodes one coordinate with the device's default locale and returns the first match,
   * or null when the geocoder finds nothing or throws.
   */
  public static Address getAddress(Context context, double lat, double lon) {
    L.i(TAG, "latitude" + lat + "'longitude：" + lon);
    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
    Address address = null;
    try {
      // Asking for at most one result, so the first element is the only candidate.
      List<Address> addressList = geocoder.getFromLocation(lat, lon, 1);
      if (addressList != null && !addressList.isEmpty()) {
        L.i(
            TAG,
            "address:"
                + addressList
                + "'longitude："
                + addressList.get(0).getLongitude()
                + "latitude："
                + addressList.get(0).getLatitude()
                + "countryName："
                + addressList.get(0).getCountryName()
                + "countryCode:"
                + addressList.get(0).getCountryCode()
                + "locality："
                + addressList.get(0).getLocality()
                + "addressLine1："
                + addressList.get(0).getAddressLine(1)
                + "addressLine0："
                + addressList.get(0).getAddressLine(0));
        address = addressList.get(0);
      }
    } catch (Exception e) {
      // Any geocoder failure is logged and swallowed, leaving address null for the caller.
      ExceptionLogger.logError(e, new StringBuilder("getAddress error, "), TAG);
    }
    return address;
  }

  /**
   * Returns null for a null or empty input, for a number absent from the table, or when parsing or
   * lookup throws.
   */
  public static String getCountryISOCodeByCountryNumber(String countryNumber) {
    if (TextUtils.isEmpty(countryNumber)) {
      return null;
    }
    try {
      // Parsing happens once; later calls reuse the parsed object.
      if (COUNTRY_ISO_NUMBER_MAPPER == null) {
        COUNTRY_ISO_NUMBER_MAPPER = JSON.parseObject(COUNTRY_CODE_NUMBER_WRAPPER_JSON);
      }
      if (COUNTRY_ISO_NUMBER_MAPPER != null) {
        // Strips every plus sign so "+86" and "86" resolve alike: "+86" becomes "86", which the
        // table maps to "CN".
        countryNumber = countryNumber.replaceAll("\\+", "");
        // The key must match exactly; an unlisted number such as "999" yields null rather than a
        // partial-prefix match.
        return COUNTRY_ISO_NUMBER_MAPPER.getString(countryNumber);
      }
    } catch (Exception e) {
      ExceptionLogger.logError(
          e, new StringBuilder("getCountryISOCodeByCountryNumber error, "), TAG);
    }
    return null;
  }

  @Override
  public String getCountryISOCodeByCacheLocation() {
    return "";
  }

  @Override
  public String getCountryISOCodeByRealLocation(double lat, double lon) {
    return "";
  }

  @Override
  public String getCountryISOCodeBySim() {
    // Uses the network layer's application context; the null second argument is passed through to
    // ThingUtil unchanged.
    return ThingUtil.getCountryCode(ThingSmartNetWork.getAppContext(), null);
  }

  @Override
  public String getMainCountryISOCode() {
    // A stored ISO code wins whenever it is non-empty, so the number-based fallback runs only when
    // it is null or empty.
    String isoCode = GlobalExtSettingManager.INSTANCE.getMainCountryISOCode();
    if (!TextUtils.isEmpty(isoCode)) {
      return isoCode;
    }
    // The fallback can still return null if the stored main country number is empty or not in the
    // table.
    return getCountryISOCodeByCountryNumber(
        GlobalExtSettingManager.INSTANCE.getMainCountryNumber());
  }

  @Override
  public String getRegCountryISOCode() {
    // Same precedence as getMainCountryISOCode, but reading the registration values instead of the
    // main ones.
    String isoCode = GlobalExtSettingManager.INSTANCE.getRegCountryISOCode();
    if (!TextUtils.isEmpty(isoCode)) {
      return isoCode;
    }
    return getCountryISOCodeByCountryNumber(GlobalExtSettingManager.INSTANCE.getRegCountryNumber());
  }
}

package app.member;

import android.text.TextUtils;

import app.model.IntHolder;
import app.util.CommonUtils;

import java.io.Serializable;

/**
 * Serializable without an explicit serialVersionUID, so adding or removing fields breaks reading
 * previously serialized instances.
 */
public class MemberInfo extends IntHolder implements Serializable {

	// The field names do not describe their contents. What each field holds, as MemberParser
	// fills it and the screens read it (CRM column in brackets):
	/** Full name, family and given name separated by a space (c_name0). */
	public String memberId = null;
	/** Name in kana (c_nameKana0). */
	public String loginId = null;
	public String email = null;
	/** Mail address confirmed or not (c_emailStatus). */
	public ConfirmState confirmState = ConfirmState.UNCONFIRMED;
	/** Mail magazine subscribed (c_emailSubscribeFlag). */
	public boolean smsAgreed = false;
	/** Hashed login password (c_loginPassword). */
	public String nickName = null;
	/** Postal code (c_zip0Code). */
	public String birthday = null;
	/** Prefecture code (c_prefecture0). */
	public String gender = null;
	/** Address, city part (c_address0). */
	public String job = null;
	/** Address, street and building part (c_addressDetail0). */
	public String address = null;
	/** Telephone number (c_tel0). */
	public String zipCode = null;
	/** Credit card registered or not (c_creditCardStatus). */
	public RegistrationState registrationState = RegistrationState.UNREGISTERED;
	/** Member number, the login id (c_loginId). */
	public String referralCode = null;
	/** Point balance (c_netPoint). */
	public String cardNumber = null;
	/** Point expiry date (c_netPointExpireDtime). */
	public String cardType = null;
	/** Member rank code (c_userRank). */
	public String issueDate = null;
	/** Point rate (c_rate). */
	public String expireDate = null;
	public String phoneNumber = null;
	/** Profile photo URI (c_self_photo_uri). */
	public String lastName = null;
	/** Sex code, "1" female and "2" male (c_sex). */
	public String firstName = null;
	/** Birth date, yyyy/MM/dd (c_birthday). */
	public String kanaName = null;
	public String postalAddress = null;
	public String prefecture = null;
	public String city = null;
	/** Favourite shop code (c_v_favoriteShopCode). */
	public String street = null;
	/** Purchase amount still needed for the next rank (c_v_nextTotalPurchase). */
	public String building = null;
	public boolean newsletterAgreed = false;
	/** Entry (registration) date (c_entryDate). */
	public String mobileNumber = null;
	/** Age (c_v_age). */
	public String occupation = null;
	/** Total purchase amount (c_totalPurchase). */
	public String company = null;
	public String note = null;
	/** Login id of the member's personal stylist (c_stylistAdmMemberLoginId). */
	public String remark;
	/** Stamp expiry date (c_stampExpireDtime). */
	public String stampExpire = null;
	/** Height (c_height). */
	public String height = null;
	/** Inseam length (c_inseam). */
	public String inseam = null;
	/** Shoe size (c_shoeSize). */
	public String shoeSize = null;
	/** Stamp count (c_stamp). */
	public String stampCount = null;
	
	public enum RegistrationState {
		REGISTERED, UNREGISTERED
	}

	public enum ConfirmState {
		CONFIRMED, UNCONFIRMED
	}

	/**
	 * Copies every field declared in this class but nothing inherited from IntHolder; a field
	 * added to this class must be added here too. A null src throws NullPointerException.
	 */
	public void copyFrom(MemberInfo src) {
		this.memberId = src.memberId;
		this.loginId = src.loginId;
		this.email = src.email;
		this.confirmState = src.confirmState;
		this.smsAgreed = src.smsAgreed;
		this.nickName = src.nickName;
		this.birthday = src.birthday;
		this.gender = src.gender;
		this.job = src.job;
		this.address = src.address;
		this.zipCode = src.zipCode;
		this.registrationState = src.registrationState;
		this.referralCode = src.referralCode;
		this.cardNumber = src.cardNumber;
		this.cardType = src.cardType;
		this.issueDate = src.issueDate;
		this.expireDate = src.expireDate;
		this.phoneNumber = src.phoneNumber;
		this.lastName = src.lastName;
		this.firstName = src.firstName;
		this.kanaName = src.kanaName;
		this.postalAddress = src.postalAddress;
		this.prefecture = src.prefecture;
		this.city = src.city;
		this.street = src.street;
		this.building = src.building;
		this.newsletterAgreed = src.newsletterAgreed;
		this.mobileNumber = src.mobileNumber;
		this.occupation = src.occupation;
		this.company = src.company;
		this.note = src.note;
		this.remark = src.remark;
		this.stampExpire = src.stampExpire;
		this.height = src.height;
		this.inseam = src.inseam;
		this.shoeSize = src.shoeSize;
		this.stampCount = src.stampCount;
	}

	/**
	 * Score from 0 to 6: starts at 6 and loses one for each failing group. Example: all text
	 * filled but smsAgreed false and UNREGISTERED gives 4.
	 */
	public int getCompleteness() {
		int item_num = 6;
		if (TextUtils.isEmpty(memberId) || TextUtils.isEmpty(firstName) || TextUtils.isEmpty(kanaName)
				|| (!TextUtils.isEmpty(kanaName) && CommonUtils.isNullDate(kanaName))) {
			item_num--;
		}
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(nickName)) {
			item_num--;
		}
		if (TextUtils.isEmpty(address)) {
			item_num--;
		}
		if (TextUtils.isEmpty(zipCode)) {
			item_num--;
		}
		if (!smsAgreed)
			item_num--;
		if (registrationState == RegistrationState.UNREGISTERED) {
			item_num--;
		}

		return item_num;
	}

	/**
	 * Null, empty and "0" mean UNCONFIRMED; any other text, even "false", means CONFIRMED.
	 */
	public void setConfirmState(String confirmStr) {
		if (TextUtils.isEmpty(confirmStr) || confirmStr.equals("0"))
			confirmState = ConfirmState.UNCONFIRMED;
		else
			confirmState = ConfirmState.CONFIRMED;
	}

	/**
	 * Same rule as setConfirmState: only null, empty or "0" give false.
	 */
	public void setSmsAgreed(String smsStr) {
		if (TextUtils.isEmpty(smsStr) || smsStr.equals("0"))
			smsAgreed = false;
		else
			smsAgreed = true;
	}

}

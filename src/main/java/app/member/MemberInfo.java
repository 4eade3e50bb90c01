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

	public String memberId = null;
	public String loginId = null;
	public String email = null;
	public ConfirmState confirmState = ConfirmState.UNCONFIRMED;
	public boolean smsAgreed = false;
	public String nickName = null;
	public String birthday = null;
	public String gender = null;
	public String job = null;
	public String address = null;
	public String zipCode = null;
	public RegistrationState registrationState = RegistrationState.UNREGISTERED;
	public String referralCode = null;
	public String cardNumber = null;
	public String cardType = null;
	public String issueDate = null;
	public String expireDate = null;
	public String phoneNumber = null;
	public String lastName = null;
	public String firstName = null;
	public String kanaName = null;
	public String postalAddress = null;
	public String prefecture = null;
	public String city = null;
	public String street = null;
	public String building = null;
	public boolean newsletterAgreed = false;
	public String mobileNumber = null;
	public String occupation = null;
	public String company = null;
	public String note = null;
	public String remark;
	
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

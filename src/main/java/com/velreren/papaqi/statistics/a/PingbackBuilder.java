/*
 * Gathers the string fields of one analytics event through setters that mostly return the builder
 * for chaining. report() checks that business and type are non-empty, rebuilds params as an
 * ordered map of every non-empty field under its short wire key, and hands that map to addExtras
 * and then, with the business, to addExtra. Both hooks are empty here, so a subclass that
 * overrides them receives the finished map. The alias setters forward to the plain ones, but
 * setEventId, setCode, setChannel and setAction read earlier state, so the order of calls in a
 * chain decides which field a value lands in.
 */
package com.velreren.papaqi.statistics.a;

import android.text.TextUtils;

import java.util.LinkedHashMap;

public class PingbackBuilder {
	/**
	 * Each field holds one raw value; a null or empty string means its key is left out of params.
	 */
	protected String type;
	protected String business;
	protected String rseat;
	protected String isSelf;
	protected String rpage;
	protected String authorPu;
	protected String tagId;
	protected String tagName;
	protected String matId;
	protected String qipuId;
	protected String rsn;
	protected String mthd;
	protected String socialPlatform;
	protected String speedV;

	protected String tm;
	protected String ve;

	protected String ratio;
	protected String feedId;
	protected String authorUid;
	protected String length;
	protected String eff;
	protected String contentType;
	protected String endType;
	protected String fromUid;
	protected String fromPuid;

	protected String source;
	protected String msg;
	protected String localSave;

	protected String uploadTime;
	protected String draftCount;
	protected String draftSize;
	protected String draftVideoSize;
	protected String isEmpty;

	protected String isReply;
	protected String failReason;
	protected String tagType;
	protected String videoType;
	protected String itmType;
	protected String itmId;
	protected String recSource;
	protected String fltrNumber;
	protected String abTest;
	protected String shareType;
	protected String query;
	protected String searchType;

	protected String result;
	protected String resolution;
	protected String failCause;
	protected String mins;
	protected String pageName;
	protected String matType;

	protected String block;

	/**
	 * Null until the first report(); each report() replaces it with a fresh map, so fields changed
	 * between two reports show up in the second one and no entry carries over.
	 */
	protected LinkedHashMap<String, String> params;

	/**
	 * TextUtils.isEmpty treats null and zero length alike, so a value made only of spaces, such as
	 * " ", still passes.
	 */
	protected boolean hasRequiredFields() {
		return !TextUtils.isEmpty(business) && !TextUtils.isEmpty(type);
	}

	/**
	 * Validation runs before buildParams, so a rejected call leaves params as the previous report
	 * left it. Example: setBusiness("act") alone leaves type null, so this throws
	 * IllegalArgumentException.
	 */
	public void report() {
		if (!hasRequiredFields()) {
			throw new IllegalArgumentException("Wrong pingback Argument,have you forget to setBusiness and setT?");
		}
		buildParams();

		// addExtras runs before addExtra and both get the same map instance, so entries the first
		// adds are visible to the second.
		addExtras(params);
		addExtra(business, params);
	}

	public PingbackBuilder setBusiness(String business) {
		this.business = business;
		return this;
	}

	public PingbackBuilder setType(String type) {
		this.type = type;
		return this;
	}

	public PingbackBuilder setRseat(String rseat) {
		this.rseat = rseat;
		return this;
	}

	public PingbackBuilder setIsSelf(String isSelf) {
		this.isSelf = isSelf;
		return this;
	}

	public PingbackBuilder setRpage(String rpage) {
		this.rpage = rpage;
		return this;
	}

	public PingbackBuilder setAuthorPu(String authorPu) {
		this.authorPu = authorPu;
		return this;
	}

	public PingbackBuilder setTagId(String tagId) {
		this.tagId = tagId;
		return this;
	}

	public PingbackBuilder setTagName(String tagName) {
		this.tagName = tagName;
		return this;
	}

	public PingbackBuilder setTagType(String tagType) {
		this.tagType = tagType;
		return this;
	}

	public PingbackBuilder setMatId(String matId) {
		this.matId = matId;
		return this;
	}

	public PingbackBuilder setQipuId(String qipuId) {
		this.qipuId = qipuId;
		return this;
	}

	public PingbackBuilder setRsn(String rsn) {
		this.rsn = rsn;
		return this;
	}

	public PingbackBuilder setMthd(String mthd) {
		this.mthd = mthd;
		return this;
	}

	public PingbackBuilder setSocialPlatform(String socialPlatform) {
		this.socialPlatform = socialPlatform;
		return this;
	}

	public PingbackBuilder setSpeedV(String speedV) {
		this.speedV = speedV;
		return this;
	}

	public PingbackBuilder setTm(String tm) {
		this.tm = tm;
		return this;
	}

	public PingbackBuilder setVe(String ve) {
		this.ve = ve;
		return this;
	}

	public PingbackBuilder setRatio(String ratio) {
		this.ratio = ratio;
		return this;
	}

	public PingbackBuilder setFeedId(String feedId) {
		this.feedId = feedId;
		return this;
	}

	public PingbackBuilder setAuthorUid(String authorUid) {
		this.authorUid = authorUid;
		return this;
	}

	public PingbackBuilder setLength(String length) {
		this.length = length;
		return this;
	}

	public PingbackBuilder setEff(String eff) {
		this.eff = eff;
		return this;
	}

	public PingbackBuilder setContentType(String contentType) {
		this.contentType = contentType;
		return this;
	}

	public PingbackBuilder setEndType(String endType) {
		this.endType = endType;
		return this;
	}

	public PingbackBuilder setFromUid(String fromUid) {
		this.fromUid = fromUid;
		return this;
	}

	public PingbackBuilder setFromPuid(String fromPuid) {
		this.fromPuid = fromPuid;
		return this;
	}

	public PingbackBuilder setSource(String source) {
		this.source = source;
		return this;
	}

	public PingbackBuilder setMsg(String msg) {
		this.msg = msg;
		return this;
	}

	public PingbackBuilder setLocalSave(String localSave) {
		this.localSave = localSave;
		return this;
	}

	public PingbackBuilder setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
		return this;
	}


	public PingbackBuilder setDraftCount(String draftCount) {
		this.draftCount = draftCount;
		return this;
	}

	public PingbackBuilder setDraftSize(String draftSize) {
		this.draftSize = draftSize;
		return this;
	}

	public PingbackBuilder setDraftVideoSize(String draftSize) {
		this.draftVideoSize = draftSize;
		return this;
	}

	public PingbackBuilder setIsEmpty(String isEmpty) {
		this.isEmpty = isEmpty;
		return this;
	}

	public PingbackBuilder setAbTest(String abTest) {
		this.abTest = abTest;
		return this;
	}

	public PingbackBuilder setFailReason(String failReason) {
		this.failReason = failReason;
		return this;
	}

	public PingbackBuilder setVideoType(String videoType) {
		this.videoType = videoType;
		return this;
	}

	public PingbackBuilder setRecSource(String recSource) {
		this.recSource = recSource;
		return this;
	}

	public PingbackBuilder setShareType(String shareType) {
		this.shareType = shareType;
		return this;
	}

	public PingbackBuilder setQuery(String query) {
		this.query = query;
		return this;
	}

	public PingbackBuilder setSearchType(String searchType) {
		this.searchType = searchType;
		return this;
	}

	public PingbackBuilder setFltrNumber(String fltrNumber) {
		this.fltrNumber = fltrNumber;
		return this;
	}

	public PingbackBuilder setMatType(String matType) {
		this.matType = matType;
		return this;
	}

	/**
	 * This setter and the next three return void, so they end a chain and must be called as
	 * separate statements.
	 */
	public void setResult(String result) {
		this.result = result;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setFailCause(String failCause) {
		this.failCause = failCause;
	}

	public void setMins(String mins) {
		this.mins = mins;
	}

	/*
	 * The callers name some setters in other ways; each of these sets the field named beside it.
	 */

	public PingbackBuilder setCategory(String business) {
		return setBusiness(business);
	}

	public PingbackBuilder withBusiness(String business) {
		return setBusiness(business);
	}

	/**
	 * The player and the feed's comment box create theirs with no business (""): those are
	 * statistics, the "sta" business that the comments panel names for the same comment event.
	 */
	public PingbackBuilder createBuilder(String business) {
		// Null is replaced as well as "", since TextUtils.isEmpty covers both; any other value is
		// kept as given.
		return setBusiness(TextUtils.isEmpty(business) ? "sta" : business);
	}

	public PingbackBuilder newBuilder(String business) {
		return setBusiness(business);
	}

	public PingbackBuilder setTypeCode(String type) {
		return setType(type);
	}

	/**
	 * The callers that use these name the business with setType first ("act"), then the event
	 * type "t" here, as setBusiness("act").setType("20") does.
	 */
	public PingbackBuilder setEventId(String type) {
		// Business takes whatever type held before this call, so order matters:
		// setType("act").setEventId("20") leaves business "act" and type "20". Called with no
		// prior type, it sets business to null, and report() then throws.
		return setBusiness(this.type).setType(type);
	}

	public PingbackBuilder setCode(String type) {
		// Same two-step effect as setEventId, including moving the old type into business.
		return setEventId(type);
	}

	public PingbackBuilder setEventName(String rseat) {
		return setRseat(rseat);
	}

	/** First in a chain it names the business ("act"), after setCategory the rseat. */
	public PingbackBuilder setAction(String action) {
		// Only null counts as unset: after setBusiness("") the action goes to rseat, even though
		// report() would still reject the empty business.
		return business == null ? setBusiness(action) : setRseat(action);
	}

	public PingbackBuilder setPage(String rpage) {
		return setRpage(rpage);
	}

	public PingbackBuilder setUserRole(String isSelf) {
		return setIsSelf(isSelf);
	}

	public PingbackBuilder setUserId(String fromUid) {
		return setFromUid(fromUid);
	}

	public PingbackBuilder setRecommendIndex(String recSource) {
		return setRecSource(recSource);
	}

	public PingbackBuilder setRequestId(String rsn) {
		return setRsn(rsn);
	}

	public PingbackBuilder setKeyword(String query) {
		return setQuery(query);
	}

	public PingbackBuilder setBlock(String block) {
		this.block = block;
		return this;
	}

	public PingbackBuilder setChannel(String type) {
		// Also routes through setEventId, so the previous type becomes the business.
		return setEventId(type);
	}

	public PingbackBuilder setMaterialId(String matId) {
		return setMatId(matId);
	}

	public PingbackBuilder setClickType(String mthd) {
		return setMthd(mthd);
	}

	public void send() {
		// Identical to report(), including the exception when business or type is empty.
		report();
	}

	/**
	 * Called last in report(); business is passed separately because buildParams writes no key for
	 * it.
	 */
	protected void addExtra(String business, LinkedHashMap<String, String> params) {

	}

	protected void addExtras(LinkedHashMap<String, String> params) {

	}

	/**
	 * Skips the put when the map is null, the key is empty or the value is null or empty, so an
	 * empty value never overwrites an entry already in the map. Putting an existing key with a
	 * value replaces it but keeps its first position in the LinkedHashMap.
	 */
	protected static void putIfPresent(LinkedHashMap<String, String> map, String key, String value) {
		if (map == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			return;
		}
		map.put(key, value);
	}

	protected void buildParams() {
		// Insertion order follows the calls below, and report() only gets here with type
		// non-empty, so "t" is then always the first key when the map is iterated.
		params = new LinkedHashMap<>();
		putIfPresent(params, "t", type);
		putIfPresent(params, "rseat", rseat);
		putIfPresent(params, "block", block);
		putIfPresent(params, "rpage", rpage);
		putIfPresent(params, "isself", isSelf);
		putIfPresent(params, "authr_pu", authorPu);
		putIfPresent(params, "tagid", tagId);
		putIfPresent(params, "tagname", tagName);
		putIfPresent(params, "matid", matId);
		putIfPresent(params, "qipuid", qipuId);
		putIfPresent(params, "rsn", rsn);
		putIfPresent(params, "mthd", mthd);
		putIfPresent(params, "social_platform", socialPlatform);
		putIfPresent(params, "speed_v", speedV);

		putIfPresent(params, "tm", tm);
		putIfPresent(params, "ve", ve);

		putIfPresent(params, "r", ratio);
		putIfPresent(params, "feedid", feedId);
		putIfPresent(params, "authoru", authorUid);
		putIfPresent(params, "length", length);
		putIfPresent(params, "eff", eff);
		putIfPresent(params, "ct", contentType);
		putIfPresent(params, "endtp", endType);
		putIfPresent(params, "from_u", fromUid);
		putIfPresent(params, "from_pu", fromPuid);

		putIfPresent(params, "source", source);
		putIfPresent(params, "localsave", localSave);
		putIfPresent(params, "uploadtime", uploadTime);
		putIfPresent(params, "draftcount", draftCount);
		putIfPresent(params, "draftsize", draftSize);
		putIfPresent(params, "draftvideosize", draftVideoSize);

		putIfPresent(params, "draftvideosize", draftVideoSize);
		putIfPresent(params, "msg", msg);
		putIfPresent(params, "isempty", isEmpty);

		putIfPresent(params, "is_reply", isReply);
		putIfPresent(params, "fail_reason", failReason);
		putIfPresent(params, "tagtype", tagType);
		putIfPresent(params, "video_type", videoType);
		putIfPresent(params, "itmtype", itmType);
		putIfPresent(params, "itmid", itmId);
		putIfPresent(params, "rec_source", recSource);
		putIfPresent(params, "fltr_number", fltrNumber);
		putIfPresent(params, "ABtest", abTest);
		putIfPresent(params, "share_tp", shareType);

		putIfPresent(params, "result", result);
		putIfPresent(params, "fail_cause", failCause);
		putIfPresent(params, "resolution", resolution);
		putIfPresent(params, "mins", mins);

		putIfPresent(params, "query", query);
		putIfPresent(params, "search_tp", searchType);

		putIfPresent(params, "page_nm", pageName);
		putIfPresent(params, "mat_tp", matType);
	}
}

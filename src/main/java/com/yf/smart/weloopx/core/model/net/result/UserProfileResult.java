package com.yf.smart.weloopx.core.model.net.result;

/**
 * 功能：后台用户信息实体
 * 
 */
public class UserProfileResult extends ServerResult {

	/**
	 * 是否是用户好友
	 */
	private String isfriend;

	/**
	 * 大头贴
	 */
	private String headPicUrl;

	/**
	 * 昵称
	 */
	private String nickname;

	/**
	 * 符合标准率
	 */
	private int standardRate;

	/**
	 * 总活力
	 */
	private int totalActivePoint;

	/**
	 * 日平均步数
	 */
	private int averageStep;

	/**
	 * 活跃天数
	 */
	private int aciveDays;

	/**
	 * 达标天数
	 */
	private int standardDays;

	/**
	 * 总消耗
	 */
	private double totalCalorie;

	/**
	 * 日平均消耗
	 */
	private double averageCalorie;

	/**
	 * 日平均距离
	 */
	private double averageDistance;

	/**
	 * 最大步数日期
	 */
	private String bestDay;

	/**
	 * 最大步数周 第一天
	 */
	private String bestWeekBeginDate;

	/**
	 * 最大步数周 最后一天
	 */
	private String bestWeekEndDate;

	/**
	 * 金牌
	 */
	private int goldCount;

	/**
	 * 银牌
	 */
	private int silverCount;

	/**
	 * 铜牌
	 */
	private int bronzeCount;

	/**
	 * 最大步数日的卡路里
	 */
	private double bestDayCalorie;

	/**
	 * 最大步数周的卡路里
	 */
	private double bestWeekCalorie;

	/**
	 * 工作报告的积分
	 */
	private double score;

	/**
	 * 工作报告配置信息
	 */
	private String dbcount;

	/**
	 * 最大步数日的步数
	 */
	private int bestDayStep;

	/**
	 * 最大步数周的步数
	 */
	private int bestWeekStep;

	/**
	 * 用户登录账号
	 */
	private String account;

	/**
	 * 最大步数月 的日期
	 */
	private String bestMonthDate = "";

	/**
	 * 最大步数月 的步数
	 */
	private int bestMonthStep;

	/**
	 * 最大计步的连续天数最后一天
	 */
	private String continuousEndDate = "";

	/**
	 * 最大计步的连续天数开始时间
	 */
	private String continuousBeginDate = "";

	/**
	 * 最大连续计步天数
	 */
	private int continuousDays;


	/**
	 * 获取是否是用户好友
	 *
	 * @return 数据
	 */

	public String getIsfriend() {
		// Returned as the server sent it, as a String rather than a boolean, so callers must
		// compare the text themselves and may get null when the field is absent.
		return isfriend;
	}

	/**
	 * 设置是否是用户好友
	 *
	 * @param isfriend 值
	 */
	public void setIsfriend(String isfriend) {
		// Stored unchanged; no parsing or normalisation happens here.
		this.isfriend = isfriend;
	}
	/**
	 * 获取大头贴
	 * 
	 * @return 数据
	 */
	public String getHeadPicUrl() {
		// May be null when the profile has no picture; only the month and continuous-run date
		// fields start as empty strings.
		return headPicUrl;
	}

	/**
	 * 设置大头贴
	 * 
	 * @param headPicUrl
	 *            值
	 */
	public void setHeadPicUrl(String headPicUrl) {
		this.headPicUrl = headPicUrl;
	}

	/**
	 * 获取昵称
	 * 
	 * @return 数据
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * 设置昵称
	 * 
	 * @param nickname
	 *            值
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * 获取符合标准率
	 * 
	 * @return 数据
	 */
	public int getStandardRate() {
		// A plain int with no range check in this class; it defaults to 0 when the field is
		// missing.
		return standardRate;
	}

	/**
	 * 设置符合标准率
	 * 
	 * @param standardRate
	 *            值
	 */
	public void setStandardRate(int standardRate) {
		this.standardRate = standardRate;
	}

	/**
	 * 获取总活力
	 * 
	 * @return 数据
	 */
	public int getTotalActivePoint() {
		return totalActivePoint;
	}

	/**
	 * 设置总活力
	 * 
	 * @param totalActivePoint
	 *            值
	 */
	public void setTotalActivePoint(int totalActivePoint) {
		this.totalActivePoint = totalActivePoint;
	}

	/**
	 * 获取日平均步数
	 * 
	 * @return 数据
	 */
	public int getAverageStep() {
		return averageStep;
	}

	/**
	 * 设置日平均步数
	 * 
	 * @param averageStep
	 *            值
	 */
	public void setAverageStep(int averageStep) {
		this.averageStep = averageStep;
	}

	/**
	 * 获取活跃天数
	 * 
	 * @return 数据
	 */
	public int getActiveDays() {
		// Reads the same field as getAciveDays, so the two getters always agree.
		return aciveDays;
	}

	/**
	 * 设置活跃天数
	 * 
	 * @param activeDays
	 *            值
	 */
	public void setActiveDays(int activeDays) {
		// Writes the same field as setAciveDays; whichever setter runs last wins.
		this.aciveDays = activeDays;
	}

	/**
	 * 设置达标天数
	 * 
	 * @param standardDays
	 *            值
	 */
	public void setStandardDays(int standardDays) {
		this.standardDays = standardDays;
	}

	/**
	 * 获取达标天数
	 * 
	 * @return 数据
	 */
	public int getStandardDays() {
		return standardDays;
	}

	/**
	 * 获取总消耗
	 * 
	 * @return 数据
	 */
	public double getTotalCalorie() {
		return totalCalorie;
	}

	/**
	 * 设置总消耗
	 * 
	 * @param totalCalorie
	 *            值
	 */
	public void setTotalCalorie(double totalCalorie) {
		this.totalCalorie = totalCalorie;
	}

	/**
	 * 获取日平均消耗
	 * 
	 * @return 数据
	 */
	public double getAverageCalorie() {
		return averageCalorie;
	}

	/**
	 * 设置日平均消耗
	 * 
	 * @param averageCalorie
	 *            值
	 */
	public void setAverageCalorie(double averageCalorie) {
		this.averageCalorie = averageCalorie;
	}

	/**
	 * 获取日平均距离
	 * 
	 * @return 数据
	 */
	public double getAverageDistance() {
		return averageDistance;
	}

	/**
	 * 设置日平均距离
	 * 
	 * @param averageDistance
	 *            值
	 */
	public void setAverageDistance(double averageDistance) {
		this.averageDistance = averageDistance;
	}

	/**
	 * 获取最大步数日期
	 * 
	 * @return 数据
	 */
	public String getBestDay() {
		// No default value, so this is null unless the response carries a best day.
		return bestDay;
	}

	/**
	 * 设置最大步数日期
	 * 
	 * @param bestDay
	 *            值
	 */
	public void setBestDay(String bestDay) {
		this.bestDay = bestDay;
	}

	/**
	 * 获取最大步数周 第一天
	 * 
	 * @return 数据
	 */
	public String getBestWeekBeginDate() {
		// Pairs with getBestWeekEndDate; the two are set separately and nothing here checks that
		// begin comes before end.
		return bestWeekBeginDate;
	}

	/**
	 * 设置最大步数周 第一天
	 * 
	 * @param bestWeekBeginDate
	 *            值
	 */
	public void setBestWeekBeginDate(String bestWeekBeginDate) {
		this.bestWeekBeginDate = bestWeekBeginDate;
	}

	/**
	 * 获取最大步数周 最后一天
	 * 
	 * @return 数据
	 */
	public String getBestWeekEndDate() {
		return bestWeekEndDate;
	}

	/**
	 * 设置最大步数周 最后一天
	 * 
	 * @param bestWeekEndDate
	 *            值
	 */
	public void setBestWeekEndDate(String bestWeekEndDate) {
		this.bestWeekEndDate = bestWeekEndDate;
	}

	/**
	 * 获取活跃天数
	 * 
	 * @return 数据
	 */
	public int getAciveDays() {
		// Kept alongside getActiveDays because both spellings map to the one field aciveDays.
		return aciveDays;
	}

	/**
	 * 设置活跃天数
	 * 
	 * @param aciveDays
	 *            值
	 */
	public void setAciveDays(int aciveDays) {
		// Same effect as setActiveDays; either name can fill the field.
		this.aciveDays = aciveDays;
	}

	/**
	 * 获取金牌
	 * 
	 * @return 数据
	 */
	public int getGoldCount() {
		return goldCount;
	}

	/**
	 * 设置金牌
	 * 
	 * @param goldCount
	 *            值
	 */
	public void setGoldCount(int goldCount) {
		this.goldCount = goldCount;
	}

	/**
	 * 获取银牌
	 * 
	 * @return 数据
	 */
	public int getSilverCount() {
		return silverCount;
	}

	/**
	 * 设置银牌
	 * 
	 * @param silverCount
	 *            值
	 */
	public void setSilverCount(int silverCount) {
		this.silverCount = silverCount;
	}

	/**
	 * 获取铜牌
	 * 
	 * @return 数据
	 */
	public int getBronzeCount() {
		return bronzeCount;
	}

	/**
	 * 设置铜牌
	 * 
	 * @param bronzeCount
	 *            值
	 */
	public void setBronzeCount(int bronzeCount) {
		this.bronzeCount = bronzeCount;
	}

	/**
	 * 获取最大步数日的卡路里
	 * 
	 * @return 数据
	 */
	public double getBestDayCalorie() {
		return bestDayCalorie;
	}

	/**
	 * 设置最大步数日的卡路里
	 * 
	 * @param bestDayCalorie
	 *            值
	 */
	public void setBestDayCalorie(double bestDayCalorie) {
		this.bestDayCalorie = bestDayCalorie;
	}

	/**
	 * 获取最大步数周的卡路里
	 * 
	 * @return 数据
	 */
	public double getBestWeekCalorie() {
		return bestWeekCalorie;
	}

	/**
	 * 设置最大步数周的卡路里
	 * 
	 * @param bestWeekCalorie
	 *            值
	 */
	public void setBestWeekCalorie(double bestWeekCalorie) {
		this.bestWeekCalorie = bestWeekCalorie;
	}

	/**
	 * 获取工作报告的积分
	 * 
	 * @return 数据
	 */
	public double getScore() {
		// A double here, while the sleep statistics result keeps its score as a String.
		return score;
	}

	/**
	 * 设置工作报告的积分
	 * 
	 * @param score
	 *            值
	 */
	public void setScore(double score) {
		this.score = score;
	}

	/**
	 * 获取DBcount
	 * 
	 * @return 数据
	 */
	public String getDbcount() {
		// Raw string with no parsing in this class; null when absent.
		return dbcount;
	}

	/**
	 * @param dbcount
	 *            值
	 */
	public void setDbcount(String dbcount) {
		this.dbcount = dbcount;
	}

	/**
	 * 获取最大步数日的步数
	 * 
	 * @return 数据
	 */
	public int getBestDayStep() {
		return bestDayStep;
	}

	/**
	 * @param bestDayStep
	 *            值
	 */
	public void setBestDayStep(int bestDayStep) {
		this.bestDayStep = bestDayStep;
	}

	/**
	 * 获取最大步数周的步数
	 * 
	 * @return 数据
	 */
	public int getBestWeekStep() {
		return bestWeekStep;
	}

	/**
	 * 设置最大步数周的步数
	 * 
	 * @param bestWeekStep
	 *            值
	 */
	public void setBestWeekStep(int bestWeekStep) {
		this.bestWeekStep = bestWeekStep;
	}

	/**
	 * 获取用户登录账号
	 * 
	 * @return 数据
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * 设置用户登录账号
	 * 
	 * @param account
	 *            值
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * 获取最大步数月 的日期
	 * 
	 * @return 数据
	 */
	public String getBestMonthDate() {
		// Defaults to an empty string rather than null, so callers can read it before a response
		// fills it.
		return bestMonthDate;
	}

	/**
	 * 设置最大步数月 的日期
	 * 
	 * @param bestMonthDate
	 *            值
	 */
	public void setBestMonthDate(String bestMonthDate) {
		this.bestMonthDate = bestMonthDate;
	}

	/**
	 * 获取最大步数月 的步数
	 * 
	 * @return 数据
	 */
	public int getBestMonthStep() {
		return bestMonthStep;
	}

	/**
	 * 设置最大步数月 的步数
	 * 
	 * @param bestMonthStep
	 *            值
	 */
	public void setBestMonthStep(int bestMonthStep) {
		this.bestMonthStep = bestMonthStep;
	}

	/**
	 * Declared among the methods, but still zero until one of its two setter pairs writes it.
	 */
	private int curWeekStep = 0;

	/**
	 * 获取本周步数
	 * @return
	 */
	public int getThisWeekSteps() {
		// Returns the same field as getCurWeekStep; the two names are interchangeable.
		return curWeekStep;
	}

	/**
	 * 设置本周步数
	 * @param thisWeekSteps
	 */
	public void setThisWeekSteps(int thisWeekSteps) {
		// Writes the same field as setCurWeekStep, so the last call of either one decides the
		// value.
		curWeekStep = thisWeekSteps;
	}

	/**
	 * 获取最大计步天数开始时间
	 * 
	 * @return 数据
	 */
	public String getContinuousBeginDate() {
		// Starts as an empty string, not null, like continuousEndDate and bestMonthDate.
		return continuousBeginDate;
	}

	/**
	 * 设置最大计步天数开始时间
	 * 
	 * @param continuousBeginDate
	 *            值
	 */
	public void setContinuousBeginDate(String continuousBeginDate) {
		this.continuousBeginDate = continuousBeginDate;
	}

	/**
	 * 获取最大计步天数最后时间
	 * 
	 * @return 数据
	 */
	public String getContinuousEndDate() {
		return continuousEndDate;
	}

	/**
	 * 设置最大计步天数最后时间
	 * 
	 * @param continuousEndDate
	 *            值
	 */
	public void setContinuousEndDate(String continuousEndDate) {
		this.continuousEndDate = continuousEndDate;
	}

	/**
	 * 获取本周计步数
	 * 
	 * @return 数据
	 */
	public int getCurWeekStep() {
		// Same field as getThisWeekSteps.
		return curWeekStep;
	}

	/**
	 * 设置本周计步数
	 * 
	 * @param curWeekStep
	 *            值
	 */
	public void setCurWeekStep(int curWeekStep) {
		// Same field as setThisWeekSteps.
		this.curWeekStep = curWeekStep;
	}

	/**
	 * 获取最大连续计步天数
	 * 
	 * @return 数据
	 */
	public int getContinuousDays() {
		// Defaults to 0 when the response has no continuous-run data.
		return continuousDays;
	}

	/**
	 * 设置最大连续计步天数
	 * 
	 * @param continuousDays
	 *            值
	 */
	public void setContinuousDays(int continuousDays) {
		this.continuousDays = continuousDays;
	}
}

/*
 * Holds fixed ad, reward, cost and rating tuning values as constants.
 */
package com.ixrino.fourimagesoneword

class BuyerClass {

    val interstitialAdTimes = 3
    val timeBetweenRewards: Long = 30000
    val coinsReward = 30
    val letterCost = 30
    val ratingScreen = 15
}

/*
 * Holds a quiz's details in a mutable data class whose constructor parameters all have defaults,
 * so an instance can be built with no arguments and filled in field by field.
 */
package com.Galvovik.models.app.quizes

import com.google.gson.JsonObject

/**
 * Every field except lockout_at is nullable and defaults to null, while lockout_at defaults to an
 * empty string. correct_answers stays an untyped Gson JsonObject, and both answer lists hold Any,
 * so callers must cast what they read.
 */
data class QuizDetails(
	var last_updated: String? = null,
	var program_id: String? = null,
	var version: Int? = null,
	var questions: List<Question>? = null,
	var created_at: String? = null,
	var finish_message: String? = null,
	var correct_answers: JsonObject? = null,
	var marked_answers: List<Any>? = null,
	var answers: List<Any>? = null,
	var quiz_id: String? = null,
	var square_image: String? = null,
	var migration: Int? = null,
	var visible_starting: String? = null,
	var prize_pool: Int? = null,
	var total_paid: Int? = null,
	var lockout_at: String = "",
	var sub_title: String? = null,
	var banner_image: String? = null,
	var title: String? = null,
	var opName: String? = null,
	var opImage: String? = null,
	var opRank: String? = null,
	var opPrice: String? = null,
	var opUserId: String? = null,
	var myScore: String? = null,
	var myPosition: String? = null,
	var closeout_complete: String? = null
)

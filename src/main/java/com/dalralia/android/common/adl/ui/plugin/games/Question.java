/*
 * Parses trivia questions from text, one per line. Each line has the form
 * "question||choice|choice|...||index". Blank lines are skipped. Malformed lines are logged and
 * left out, so parseAll returns only the lines that parsed.
 */
package com.dalralia.android.common.adl.ui.plugin.games;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

final class Question
{
	public static List parseAll(String text)
	{
		List questions = new ArrayList();
		String[] lines = text.split("\n");
		for (String line : lines)
		{
			// Trimming also removes a trailing carriage return when the text uses CRLF line
			// endings.
			line = line.trim();
			if (!line.equals(""))
			{
				try
				{
					Question q = new Question(line);
					questions.add(q);
				}
				catch (Exception e)
				{
					Log.w(TriviaForm.TAG, "Error parsing line: " + line, e);
				}
			}
		}
		return questions;
	}
	
	private Question(String line)
	{
		// QUESTION || ANSWER | ANSWER | ... || ANSWER INDEX
		String[] parts = line.split("[|][|]");
		// split drops trailing empty strings, so "Q||A|B||" yields only two parts and is rejected
		// here. Parts after the third are ignored.
		if (parts.length < 3)
		{
			throw new IllegalArgumentException("Question must have three parameters separated by \"||\".");
		}
		
		this.text = parts[0];
		// Continuing the example, the choices become ["3","4","5"] and answerIndex is 1.
		this.choices = parts[1].split("[|]");
		
		try
		{
			// parseInt accepts no surrounding spaces, so the index part must be digits only, with
			// an optional sign.
			this.answerIndex = Integer.parseInt(parts[2]);
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException("Question answer index is not a number: " + parts[2]);
		}
	}

	private String text;
	public final String getText()
	{
		return this.text;
	}
	
	private String[] choices;
	public final String[] getChoices()
	{
		return this.choices;
	}

	private int answerIndex;
	public final int getAnswerIndex()
	{
		return this.answerIndex;
	}
	
}

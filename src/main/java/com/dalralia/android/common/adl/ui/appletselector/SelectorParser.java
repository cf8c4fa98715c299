/*
 * Builds a SelectorModel from selector XML with a SAX handler that tracks the enclosing question,
 * choice and combination. Element names are matched case-insensitively on the local name.
 * Character data collects in one buffer that is cleared at every start and end tag, so each
 * element sees only the text since the last tag. Questions and combinations are added to the model
 * as soon as their start tags appear, and the later end tags fill in their text, choices,
 * defaults, answers and selections.
 */
package com.dalralia.android.common.adl.ui.appletselector;

import android.util.Log;

import com.dalralia.android.common.errors.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The parser for selector models.
 */
public class SelectorParser extends DefaultHandler {
  private static final String TAG = SelectorParser.class.getName();

  /** The model being built. */
  private SelectorModel model = new SelectorModel();
  /** The current question being parsed, or null. */
  private Question question;
  /** The current choice being parsed, or null. */
  private Choice choice;
  /** The current combination being parsed, or null. */
  private Combination combination;
  /** The current answers element being parsed, or null. */
  private String answers;
  /** The current selections element being parsed, or null. */
  private String selections;
  /** Contents of the text being parsed. */
  private StringBuilder textBuffer = new StringBuilder();

  /** Returns a SelectorModel parsed from the given XML string. */
  public static SelectorModel parse(String xml)
  throws IOException, ParserConfigurationException, SAXException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // Namespace awareness is needed for the parser to fill in localName, which the handler methods
    // match on.
    factory.setNamespaceAware(true);
    // Do not resolve external entities, where the parser supports turning them off
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException e) {
      // Feature not supported by this parser
    } catch (SAXException e) {
      // Feature not supported by this parser
    }
    SAXParser parser = factory.newSAXParser();

    // A fresh handler is made for each call because it keeps per-document state in its fields.
    SelectorParser p = new SelectorParser();
    StringReader stringReader = new StringReader(xml);

    parser.parse(new InputSource(stringReader), p);
    return p.model;
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes)
  throws SAXException {
    if (localName.equalsIgnoreCase("question")) {
      question = new Question(attributes);
      model.addQuestion(question);
    } else if (localName.equalsIgnoreCase("choice")) {
      // Only the open question is checked; a choice start tag outside any question fails the whole
      // parse.
      if (question == null) {
        throw new SAXException("XML element \"choice\" must be nested within a \"question\" element.");
      }
      choice = new Choice(attributes);
      question.getChoices().add(choice);
    } else if (localName.equalsIgnoreCase("combination")) {
      combination = new Combination(attributes);
      model.addCombination(combination);

      // Answers and selections are reset for each combination so values from an earlier one cannot
      // carry over into this one.
      answers = null;
      selections = null;
    }

    // Clearing here drops text that came before a child tag, such as whitespace between a question
    // tag and its questiontext.
    textBuffer.setLength(0);
  }

  @Override
  public void endElement(String uri, String localName, String qName) {
    if (localName.equalsIgnoreCase("question")) {
      question = null;
      choice = null;
    }
    else if (localName.equalsIgnoreCase("questiontext")) {
      question.setText(textBuffer.toString());
    }
    else if (localName.equalsIgnoreCase("choice"))
    {
      choice.setText(textBuffer.toString());
      choice = null;
    }
    else if (localName.equalsIgnoreCase("combination"))
    {
      if (answers != null && selections != null)
      {
        // The two lists are paired by position using the "||" separator; for answers a||b and
        // selections x||y||z, the mismatch is logged and only a to x and b to y are added.
        List answerList = StringUtils.split(answers, "||", true);
        List selectionList = StringUtils.split(selections, "||", true);
        if (answerList.size() != selectionList.size())
        {
          Log.w(TAG, "Number of answers must be equal to the number of selections for combination with id " + combination.getId() + ".");
        }

        int count = Math.min(answerList.size(), selectionList.size());
        for (int i = 0; i < count; i++)
          combination.addSelection((String) answerList.get(i), (String) selectionList.get(i));
      }
      else
      {
        Log.w(TAG, "'Combination' element is missing an ''answers' or 'selections' element.");
      }

      combination = null;
      answers = null;
      selections = null;
    }
    else if (localName.equalsIgnoreCase("answers"))
    {
      answers = textBuffer.toString();
    }
    else if (localName.equalsIgnoreCase("selections"))
    {
      selections = textBuffer.toString();
    }
    else if (localName.equalsIgnoreCase("error"))
    {
      combination.setError(textBuffer.toString());
    }
    else if (localName.equalsIgnoreCase("default")) {
      // An empty default keeps the constructor's value of 0; a non-numeric one is logged and also
      // leaves the previous value.
      String text = textBuffer.toString();
      if (!text.equals("")) {
        try {
          question.setDefaultChoice(Integer.parseInt(text));
        } catch (NumberFormatException e) {
          Log.w(TAG, "question default element must contain a numeric value: " + text);
        }
      }
    }

    textBuffer.setLength(0);
  }

  @Override
  public void characters(char[] ch, int start, int length) {
    // SAX may deliver one text node in several chunks, so text is appended rather than replaced.
    textBuffer.append(ch, start, length);
  }
}

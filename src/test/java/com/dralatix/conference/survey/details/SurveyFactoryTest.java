/*
 * Robolectric tests of SurveyFactory against the conference data that ConferenceServerRule serves
 * for survey SV1. Each test first starts the app so the survey's questions, answers and sessions
 * are in the database. factoryFor prepares the SV1 answers and populates them for the first three
 * questions in cursor order. The positions 0 to 2 that the answer setters take then match the
 * indices passed there. The expected JSON strings pin which answer id prepareSurvey sends for each
 * question.
 */
package com.dralatix.conference.survey.details;

import android.database.Cursor;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Header;
import com.dralatix.quickstart.model.SurveyAnswer;
import com.dralatix.quickstart.model.SurveyQuestion;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.testsupport.ConferenceServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SurveyFactoryTest {
	@Rule
	public ConferenceServerRule server = new ConferenceServerRule();

	@Before
	public void setUp() throws Exception {
		// startApp returns only after the start screen's progress view is gone, so every test sees
		// the loaded survey data.
		ConferenceServerRule.startApp();
	}

	private static SurveyFactory factoryFor(Cursor questions) {
		SurveyFactory factory = SurveyFactory.defaultFactory(Globals.context, null);
		factory.prepareSurveyAnswers("SV1");
		for (int q = 0; q < 3; q++) {
			// Builds the question from cursor row q and ties its answers to position q. The same
			// cursor is passed to prepareSurvey later.
			factory.populateSurveyAnswersForSurveyQuestionId(new SurveyQuestion(questions, q).getString("surveyQuestionId"), q);
		}
		return factory;
	}

	@Test
	public void aSurveyIsIncompleteWithoutItsRequiredAnswersButNotWithoutAnOptionalOne() throws Exception {
		Cursor questions = SurveyQuestion.getSurveyQuestionsBySurveyId("SV1");
		SurveyFactory factory = factoryFor(questions);
		// Only Q1 is answered here, with choice index 1. prepareSurvey must throw because the
		// required Q2 still has no answer.
		factory.setSingleChoiceAnswer(0, 1);
		try {
			factory.prepareSurvey(questions);
			fail("the required Q2 is unanswered");
		} catch (Exception expected) {
		}

		factory.setSelectedAnswer(1, 2, true);
		factory.setOpenEndedAnswer(2, "  ");
		// Choice index 1 of Q1 is AN2. Q3's open-ended answer is only spaces, so the test expects
		// no Q3 pair and still treats the survey as complete, because Q3 is optional.
		assertEquals("[[\"Q1\",\"AN2\"],[\"Q2\",\"AN7\"]]", factory.prepareSurvey(questions).toString());
	}

	@Test
	public void aRestoredChoiceSelectsOnlyTheAnswerWithThatId() throws Exception {
		// AN51 is saved as an extra Q2 answer whose id starts with AN5. Restoring "AN5" must then
		// match the whole id, not a prefix, or AN51 would be selected too.
		SurveyAnswer neurology = new SurveyAnswer();
		neurology.setValue("surveyAnswerId", "AN51");
		neurology.setValue("surveyQuestionId", "Q2");
		neurology.setValue("title", "Neurology");
		neurology.save();
		Cursor questions = SurveyQuestion.getSurveyQuestionsBySurveyId("SV1");
		SurveyFactory factory = factoryFor(questions);
		factory.setSingleChoiceAnswer(0, 0);
		// String.split drops the trailing empty string, so "AN5," yields the single id AN5.
		factory.setSelectedAnswer(1, "AN5,".split(","));
		assertEquals("[[\"Q1\",\"AN1\"],[\"Q2\",\"AN5\"]]", factory.prepareSurvey(questions).toString());
	}

	/** Sessions by id and headers by title. */
	private static List<String> rows(List<Object> items) {
		List<String> rows = new ArrayList<String>();
		for (Object item : items) {
			rows.add(item instanceof Header ? item.toString() : ((SurveySession) item).getObjectId());
		}
		return rows;
	}

	@Test
	public void aPageEndsWithoutAHeaderAndOneStartingInASectionRepeatsItsHeader() {
		SurveyFactory factory = SurveyFactory.defaultFactory(Globals.context, null);
		// The second call appends to the list the first call returned. Each call puts a header
		// with the given title before its group of sessions.
		ArrayList<Object> all = factory.getSurveySessionsAndHeadersArray(SurveySession.getAllGeneralSurveySessions("0"), null, "General");
		all = factory.getSurveySessionsAndHeadersArray(SurveySession.getAllSurveyFreeSessions("0"), all, "Free Session");
		assertEquals(Arrays.asList("General", "SS1", "Free Session", "SS2"), rows(all));

		// With the bounds 0 to 3 over [General, SS1, Free Session, SS2], the page stops after SS1.
		// The "Free Session" header at index 2 is left out because a page must not end on a
		// header.
		ArrayList<Object> shown = factory.getSurveyInfo(all, null, 0, 3);
		assertEquals(Arrays.asList("General", "SS1"), rows(shown));
		// Bounds 3 to 6 start at SS2, inside the Free Session section, so its header is added
		// again before SS2 on the list built so far.
		shown = factory.getSurveyInfo(all, shown, 3, 6);
		assertEquals(Arrays.asList("General", "SS1", "Free Session", "SS2"), rows(shown));
	}
}

/*
 * Models one question with its list of Answers and its QuestionType rules, parsed from JSON by
 * Gson and carried between components in a Parcel. The nested QuestionType goes through
 * writeParcelable and readParcelable, which also record its class, and the answers go through a
 * typed list that relies on Answers.CREATOR. isQuesSelected is the only unannotated field, yet it
 * still travels in the Parcel as a single byte.
 */
package com.bratalor.orderingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Questions implements Parcelable {

    @SerializedName(value = "questionsId")
    @Expose
    private String questionsId;

    @SerializedName(value = "question_type")
    @Expose
    private QuestionType questionType;

    @SerializedName(value = "question")
    @Expose
    private String question;

    @SerializedName(value = "printer_tag")
    @Expose
    private String printer_tag;

    /**
     * An int, so a missing JSON key leaves it at 0. There is no setter, so only Gson, the Parcel
     * constructor or this class can change it.
     */
    @SerializedName(value = "rank")
    @Expose
    private int rank;

    private boolean isQuesSelected = false;

    /**
     * Starts empty because the public no-arg constructor lets this initializer run, so a question
     * without an answers key yields an empty list.
     */
    @SerializedName(value = "answers")
    @Expose
    private ArrayList<Answers> answers = new ArrayList<>();

    public int getRank() {
        return rank;
    }

    public String getQuestionsId() {
        return questionsId;
    }

    public void setQuestionsId(String questionsId) {
        this.questionsId = questionsId;
    }

    public ArrayList<Answers> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<Answers> answers) {
        this.answers = answers;
    }

    public String getPrinter_tag() {
        return printer_tag;
    }

    public void setPrinter_tag(String printer_tag) {
        this.printer_tag = printer_tag;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public QuestionType getQuestionType() {
        return questionType;
    }

    public void setQuestionType(QuestionType questionType) {
        this.questionType = questionType;
    }

    public boolean isQuesSelected() {
        return isQuesSelected;
    }

    public void setQuesSelected(boolean quesSelected) {
        isQuesSelected = quesSelected;
    }

    @Override
    public String toString() {
        return "Questions{" +
                "rank='" + rank + '\'' +
                ", questionsId='" + questionsId + '\'' +
                ", questionType=" + questionType +
                ", answers=" + answers +
                ", printer_tag='" + printer_tag + '\'' +
                ", question='" + question + '\'' +
                ", isQuesSelected=" + isQuesSelected +
                '}';
    }

    public Questions() {
    }

    /**
     * Must mirror writeToParcel exactly: rank, id, type, answers, printer tag, text, then the
     * selection byte. rank is read first here even though it is declared later in the class.
     */
    protected Questions(Parcel in) {
        rank = in.readInt();
        questionsId = in.readString();
        // Returns null when a null type was written. The class loader lets the framework locate
        // QuestionType.CREATOR.
        questionType = in.readParcelable(QuestionType.class.getClassLoader());
        answers = in.createTypedArrayList(Answers.CREATOR);
        printer_tag = in.readString();
        question = in.readString();
        // Any nonzero byte reads back as true, and writeToParcel only ever writes 1 or 0.
        isQuesSelected = in.readByte() != 0;
    }

    public static final Creator<Questions> CREATOR = new Creator<Questions>() {
        @Override
        public Questions createFromParcel(Parcel in) {
            return new Questions(in);
        }

        @Override
        public Questions[] newArray(int size) {
            return new Questions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rank);
        dest.writeString(questionsId);
        // Passes the caller's flags on to the nested QuestionType.
        dest.writeParcelable(questionType, flags);
        dest.writeTypedList(answers);
        dest.writeString(printer_tag);
        dest.writeString(question);
        dest.writeByte((byte) (isQuesSelected ? 1 : 0));
    }
}

/*
 * Holds the full data for one group tour as a serializable object: scalar fields for booking
 * rules, age bands, prices and supplier text, plus arrays of the nested Itinerary, TourCity and
 * Sku types, with each Sku holding RangeTime arrays. Every field is reached only through a getter
 * and setter pair that returns or stores the reference as is, so arrays are shared with the caller
 * rather than copied. toString walks the whole tree, using Arrays.toString so that each nested
 * element prints through its own toString. The nested types are inner (non-static) classes, so
 * each instance is tied to an enclosing TourDetail.
 */
package cn.sytevo.app.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 跟团游详情
 *
 */
public class TourDetail implements Serializable {
    /**
     * Java serialization checks this value against the one recorded in the stream, so changing it
     * makes previously serialized TourDetail objects fail to load with InvalidClassException.
     * Keeping it fixed lets compatible field additions still deserialize.
     */
    private static final long serialVersionUID = -2362072155666191145L;
    /**
     * Like the other int fields here, this defaults to 0 until set, so a value of 0 cannot be told
     * apart from "never filled in".
     */
    private int tour_id;
    /**
     * Time and date values in this class are plain Strings with no parsing or format check, so any
     * comparison or date arithmetic must be done by the caller.
     */
    private String start_time;
    private String inclusions;
    private String additionalinfo;
    /**
     * The elements are inner-class instances, so code that builds them needs an existing
     * TourDetail, as in detail.new Itinerary().
     */
    private Itinerary[] itinerary;

    private String baby_age;
    private String older_age;
    /**
     * The price is kept as a String rather than a number, so sorting or comparing tours by price
     * requires parsing, and a null or non-numeric value must be handled there.
     */
    private String lowPrice;
    private String child_age;
    private String adult_age;
    private TourCity[] tourCity;
    private String opening_time;
    private String cancel_policy;
    /**
     * This holds an array of strings, while Itinerary.highlight holds a single string per
     * itinerary entry, so the two are not interchangeable.
     */
    private String[] highlight;
    private String special_instruction;
    private String exclusions;
    private String package_promotion;
    private String[] tour_language;
    /**
     * This is the only path from a tour to its Sku entries and their available and disabled
     * RangeTime arrays. It may be null when never set, which toString prints as "skuList=null".
     */
    private Sku[] skuList;
    private int pickup;
    private int min_days_before_book;
    private int needid;
    private String contact_phone;
    private String s_tourname;
    private String s_tourcode;
    private String s_tourlanguage;
    private String s_cancelpolicy;
    private int supplier_id;
    private String map_location;
    /**
     * This reuses the ImageUrl type nested in TourBrief. Java serialization of a TourDetail with a
     * non-null image array succeeds only if that type is itself serializable, and toString prints
     * it through that type's own toString.
     */
    private TourBrief.ImageUrl[] image_url;
    private String address;
    private String name;
    private int type;
    private String description;
    private String duration;
    private int status;
    private String tourUrl;
    /**
     * The explicit initializer gives the same value an int field would get by default. It runs at
     * construction, so a later setNeed_traveller call replaces it.
     */
    private int need_traveller=0;

    public int getNeed_traveller() {
        return need_traveller;
    }

    public void setNeed_traveller(int need_traveller) {
        this.need_traveller = need_traveller;
    }

    public String getTourUrl() {
        return tourUrl;
    }

    public void setTourUrl(String tourUrl) {
        this.tourUrl = tourUrl;
    }

    public int getTour_id() {
        return tour_id;
    }

    public void setTour_id(int tour_id) {
        this.tour_id = tour_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getInclusions() {
        return inclusions;
    }

    public void setInclusions(String inclusions) {
        this.inclusions = inclusions;
    }

    public String getAdditionalinfo() {
        return additionalinfo;
    }

    public void setAdditionalinfo(String additionalinfo) {
        this.additionalinfo = additionalinfo;
    }

    /**
     * This returns the stored array itself. Editing its elements, or the array a caller passed to
     * setItinerary, changes this object's state directly.
     */
    public Itinerary[] getItinerary() {
        return itinerary;
    }

    public void setItinerary(Itinerary[] itinerary) {
        this.itinerary = itinerary;
    }

    public String getBaby_age() {
        return baby_age;
    }

    public void setBaby_age(String baby_age) {
        this.baby_age = baby_age;
    }

    public String getOlder_age() {
        return older_age;
    }

    public void setOlder_age(String older_age) {
        this.older_age = older_age;
    }

    public String getLowPrice() {
        return lowPrice;
    }

    public void setLowPrice(String lowPrice) {
        this.lowPrice = lowPrice;
    }

    public String getChild_age() {
        return child_age;
    }

    public void setChild_age(String child_age) {
        this.child_age = child_age;
    }

    public String getAdult_age() {
        return adult_age;
    }

    public void setAdult_age(String adult_age) {
        this.adult_age = adult_age;
    }

    /**
     * The same sharing applies to every array getter and setter in this class: no defensive copy
     * is made, and null passes through unchanged.
     */
    public TourCity[] getTourCity() {
        return tourCity;
    }

    public void setTourCity(TourCity[] tourCity) {
        this.tourCity = tourCity;
    }

    public String getOpening_time() {
        return opening_time;
    }

    public void setOpening_time(String opening_time) {
        this.opening_time = opening_time;
    }

    public String getCancel_policy() {
        return cancel_policy;
    }

    public void setCancel_policy(String cancel_policy) {
        this.cancel_policy = cancel_policy;
    }

    public String[] getHighlight() {
        return highlight;
    }

    public void setHighlight(String[] highlight) {
        this.highlight = highlight;
    }

    public String getSpecial_instruction() {
        return special_instruction;
    }

    public void setSpecial_instruction(String special_instruction) {
        this.special_instruction = special_instruction;
    }

    public String getExclusions() {
        return exclusions;
    }

    public void setExclusions(String exclusions) {
        this.exclusions = exclusions;
    }

    public String getPackage_promotion() {
        return package_promotion;
    }

    public void setPackage_promotion(String package_promotion) {
        this.package_promotion = package_promotion;
    }

    public String[] getTour_language() {
        return tour_language;
    }

    public void setTour_language(String[] tour_language) {
        this.tour_language = tour_language;
    }

    /**
     * Callers iterating this result must check for null first, because nothing here replaces an
     * unset list with an empty array.
     */
    public Sku[] getSkuList() {
        return skuList;
    }

    public void setSkuList(Sku[] skuList) {
        this.skuList = skuList;
    }

    public int getPickup() {
        return pickup;
    }

    public void setPickup(int pickup) {
        this.pickup = pickup;
    }

    public int getNeedid() {
        return needid;
    }

    public void setNeedid(int needid) {
        this.needid = needid;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public String getS_tourname() {
        return s_tourname;
    }

    public void setS_tourname(String s_tourname) {
        this.s_tourname = s_tourname;
    }

    public String getS_tourcode() {
        return s_tourcode;
    }

    public void setS_tourcode(String s_tourcode) {
        this.s_tourcode = s_tourcode;
    }

    public String getS_tourlanguage() {
        return s_tourlanguage;
    }

    public void setS_tourlanguage(String s_tourlanguage) {
        this.s_tourlanguage = s_tourlanguage;
    }

    public String getS_cancelpolicy() {
        return s_cancelpolicy;
    }

    public void setS_cancelpolicy(String s_cancelpolicy) {
        this.s_cancelpolicy = s_cancelpolicy;
    }

    public int getSupplier_id() {
        return supplier_id;
    }

    public void setSupplier_id(int supplier_id) {
        this.supplier_id = supplier_id;
    }

    public String getMap_location() {
        return map_location;
    }

    public void setMap_location(String map_location) {
        this.map_location = map_location;
    }

    /**
     * The returned array belongs to this object, so reordering or editing it in place changes what
     * later callers and toString see.
     */
    public TourBrief.ImageUrl[] getImage_url() {
        return image_url;
    }

    public void setImage_url(TourBrief.ImageUrl[] image_url) {
        this.image_url = image_url;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMin_days_before_book() {
        return min_days_before_book;
    }

    public void setMin_days_before_book(int min_days_before_book) {
        this.min_days_before_book = min_days_before_book;
    }

    /**
     * The output is for logs and debugging. It concatenates fields in a fixed order and puts every
     * array through Arrays.toString, so nothing is suppressed or truncated.
     */
    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null array, "[]" for an empty one, and otherwise
        // bracketed elements joined by ", ". For example, two itinerary entries print as
        // "itinerary=[Itinerary [...], Itinerary [...]]", and an unset highlight prints
        // "highlight=null". Long description or policy strings are included in full, so the result
        // can grow large.
        return "TourDetail [tour_id=" + tour_id + ", start_time=" + start_time + ", inclusions=" + inclusions
                + ", additionalinfo=" + additionalinfo + ", itinerary=" + Arrays.toString(itinerary) + ", baby_age="
                + baby_age + ", older_age=" + older_age + ", lowPrice=" + lowPrice + ", child_age=" + child_age
                + ", adult_age=" + adult_age + ", tourCity=" + Arrays.toString(tourCity) + ", opening_time="
                + opening_time + ", cancel_policy=" + cancel_policy + ", highlight=" + Arrays.toString(highlight)
                + ", special_instruction=" + special_instruction + ", exclusions=" + exclusions + ", package_promotion="
                + package_promotion + ", tour_language=" + Arrays.toString(tour_language) + ", skuList="
                + Arrays.toString(skuList) + ", pickup=" + pickup + ", min_days_before_book=" + min_days_before_book
                + ", needid=" + needid + ", contact_phone=" + contact_phone + ", s_tourname=" + s_tourname
                + ", s_tourcode=" + s_tourcode + ", s_tourlanguage=" + s_tourlanguage + ", s_cancelpolicy="
                + s_cancelpolicy + ", supplier_id=" + supplier_id + ", map_location=" + map_location + ", image_url="
                + Arrays.toString(image_url) + ", address=" + address + ", name=" + name + ", type=" + type
                + ", description=" + description + ", duration=" + duration + ", status=" + status + ", tourUrl="
                + tourUrl + "]";
    }

    /**
     * Sku is an inner class, so each Sku keeps a hidden reference to its enclosing TourDetail.
     * Serializing a Sku therefore also writes that outer object, which works only because
     * TourDetail is Serializable too.
     */
    public class Sku implements Serializable {
        /**
         * Each nested class carries its own fixed UID, because Java checks each class in the
         * stream separately when deserializing.
         */
        private static final long serialVersionUID = 1695068512400147119L;
        private String discount;
        /**
         * Both windows are stored as separate RangeTime arrays. Nothing in this class checks that
         * they are disjoint or that the ranges are ordered.
         */
        private RangeTime[] available_time;
        private RangeTime[] disable_time;
        private int skuId;
        /**
         * This tourId is stored independently of the enclosing TourDetail's tour_id, so the two
         * are not kept in sync by this code.
         */
        private int tourId;
        /**
         * Both prices are Strings, like lowPrice in the outer class, so any arithmetic such as
         * computing a discount needs parsing by the caller.
         */
        private String adultPrice;
        private String marketprice_yuan;
        private String description;

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public RangeTime[] getAvailable_time() {
            return available_time;
        }

        public void setAvailable_time(RangeTime[] available_time) {
            this.available_time = available_time;
        }

        public RangeTime[] getDisable_time() {
            return disable_time;
        }

        public void setDisable_time(RangeTime[] disable_time) {
            this.disable_time = disable_time;
        }

        public int getSkuId() {
            return skuId;
        }

        public void setSkuId(int skuId) {
            this.skuId = skuId;
        }

        public int getTourId() {
            return tourId;
        }

        public void setTourId(int tourId) {
            this.tourId = tourId;
        }

        public String getAdultPrice() {
            return adultPrice;
        }

        public void setAdultPrice(String adultPrice) {
            this.adultPrice = adultPrice;
        }

        public String getMarketprice_yuan() {
            return marketprice_yuan;
        }

        public void setMarketprice_yuan(String marketprice_yuan) {
            this.marketprice_yuan = marketprice_yuan;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            // The time arrays go through Arrays.toString, so each RangeTime prints via its own
            // toString inside the Sku text. A null array prints as "null".
            return "Sku [discount=" + discount + ", available_time=" + Arrays.toString(available_time)
                    + ", disable_time=" + Arrays.toString(disable_time) + ", skuId=" + skuId + ", tourId=" + tourId
                    + ", adultPrice=" + adultPrice + ", marketprice_yuan=" + marketprice_yuan + ", description="
                    + description + "]";
        }
    }

    /**
     * RangeTime is a pair of strings with no parsing, so whether startTime precedes endTime is
     * left entirely to whoever fills it in.
     */
    public class RangeTime implements Serializable {
        private static final long serialVersionUID = 4234665767704411220L;
        /**
         * endTime is declared before startTime, and toString follows that order.
         */
        private String endTime;
        private String startTime;

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        @Override
        public String toString() {
            // Because endTime is printed first, a log line reads "RangeTime [endTime=...,
            // startTime=...]", which is worth keeping in mind when reading logs.
            return "RangeTime [endTime=" + endTime + ", startTime=" + startTime + "]";
        }
    }

    /**
     * Itinerary is another inner class, so it is bound to an enclosing TourDetail and drags that
     * object along when serialized on its own.
     */
    public class Itinerary implements Serializable {
        private static final long serialVersionUID = 6282998722854651966L;
        private String accomodation;      //住宿
        private String desc;              //描述
        private String meal;              //用餐
        private String highlight;         //特色
        private String address;           //地址
        /**
         * Unlike the commented fields above it, time has no stated format and is stored exactly as
         * given.
         */
        private String time;

        public String getAccomodation() {
            return accomodation;
        }

        public void setAccomodation(String accomodation) {
            this.accomodation = accomodation;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getMeal() {
            return meal;
        }

        public void setMeal(String meal) {
            this.meal = meal;
        }

        public String getHighlight() {
            return highlight;
        }

        public void setHighlight(String highlight) {
            this.highlight = highlight;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        @Override
        public String toString() {
            // All six fields are printed in declaration order, and a null field appears as the
            // text "null".
            return "Itinerary [accomodation=" + accomodation + ", desc=" + desc + ", meal=" + meal + ", highlight="
                    + highlight + ", address=" + address + ", time=" + time + "]";
        }
    }

    /**
     * TourCity is an inner class like the others, so creating one needs an enclosing TourDetail
     * instance.
     */
    public class TourCity implements Serializable {
        private static final long serialVersionUID = 6985860531021451002L;
        private String parent_english_name;
        /**
         * code, parent_id, id, type and status are ints that default to 0 when unset, so a 0
         * parent_id or id cannot be told apart from a missing value.
         */
        private int code;
        private String state_name;
        /**
         * The parent, state, English and Chinese name fields are all set separately. Nothing here
         * keeps parent_name consistent with parent_id, or the names consistent with each other.
         */
        private String parent_name;
        private String state_english_name;
        private String english_name;
        private int parent_id;
        private String chinese_name;
        private int id;
        private int type;
        private String description;
        private int status;

        public String getParent_english_name() {
            return parent_english_name;
        }

        public void setParent_english_name(String parent_english_name) {
            this.parent_english_name = parent_english_name;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getState_name() {
            return state_name;
        }

        public void setState_name(String state_name) {
            this.state_name = state_name;
        }

        public String getParent_name() {
            return parent_name;
        }

        public void setParent_name(String parent_name) {
            this.parent_name = parent_name;
        }

        public String getState_english_name() {
            return state_english_name;
        }

        public void setState_english_name(String state_english_name) {
            this.state_english_name = state_english_name;
        }

        public String getEnglish_name() {
            return english_name;
        }

        public void setEnglish_name(String english_name) {
            this.english_name = english_name;
        }

        public int getParent_id() {
            return parent_id;
        }

        public void setParent_id(int parent_id) {
            this.parent_id = parent_id;
        }

        public String getChinese_name() {
            return chinese_name;
        }

        public void setChinese_name(String chinese_name) {
            this.chinese_name = chinese_name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public String toString() {
            // All twelve fields appear in the output, in the order they are declared.
            return "TourCity [parent_english_name=" + parent_english_name + ", code=" + code + ", state_name="
                    + state_name + ", parent_name=" + parent_name + ", state_english_name=" + state_english_name
                    + ", english_name=" + english_name + ", parent_id=" + parent_id + ", chinese_name=" + chinese_name
                    + ", id=" + id + ", type=" + type + ", description=" + description + ", status=" + status + "]";
        }

    }
}
